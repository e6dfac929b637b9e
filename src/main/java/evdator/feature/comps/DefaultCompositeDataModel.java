package evdator.feature.comps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Supplier;

import javax.swing.Icon;

import thunderheadeng.scene3d.geom.IDisplayableGeomSrc;
import thunderheadeng.util.GroupedSequence;

import evdator.EntryPointFactory;
import evdator.EntryPointHelper;
import evdator.data.Composite;
import evdator.data.ICompElement;
import evdator.data.IMerlinObj;
import evdator.data.EvdatorData;

/**
 * A data model designed for storing a single root
 * {@link Composite} object of (any-type) ICompElements. These are identified using
 * a key string, which is used with the {@link EvdatorData#getComponentData(String)}
 * method.
 * <p>
 * The init(...) function adds the specified Composite object to a {@link EvdatorData}
 * using the key. (Note that this initial object is maintained throughout the life of
 * the object, and is not replaced if the {@link EvdatorData} is replaced).
 *
 * @param <T> The type of {@link Composite} object managed
 * @param <V> The class type of elements in the Composite object
 */
public final class DefaultCompositeDataModel<
	T extends Composite<V>,
	V extends ICompElement
>
	implements IDataModel
{
	/**
	 * Key under which the root composite is stored in EvdatorData.
	 */
	private final String d_guid;
	/**
	 * Called once per init, so each EvdatorData gets its own new root object.
	 */
	private final Supplier<T> d_rootFactory;
	private final int d_seqIx;
	private final Collection<EntryPointHelper<? extends IMerlinObj>> d_epHelpers;

	/**
	 * Creates a new DefaultCompositeDataModel using the specified supplier to create the
	 * data object, the provided guid key string to access the data object in
	 * {@link EvdatorData}, and the specified sequence index determines the placement
	 * of the root object underlying the data object in the design tree.
	 * <p>
	 * Initially, the object will contain no entry point helpers.
	 *
	 * @param rootFactory The data object supplier
	 * @param guid The guid key string for accessing the data object in {@link EvdatorData}
	 * @param seqIx The sequence index for the data object's root node in the design tree
	 */
	public DefaultCompositeDataModel(Supplier<T> rootFactory, String guid, int seqIx) {
		d_rootFactory = rootFactory;
		d_guid = guid;
		d_seqIx = seqIx;
		d_epHelpers = new ArrayList<>();
	}

	/**
	 * Adds the specified entry point helper to the data model.
	 *
	 * @param epHelper The EntryPointHelper to add
	 */
	public void addEntryPointHelper(EntryPointHelper<? extends IMerlinObj> epHelper) {
		d_epHelpers.add(epHelper);
	}

	@Override
	public void init(EvdatorData vd) {
		vd.setComponentData(d_guid, d_rootFactory.get());
	}

	@Override
	@SuppressWarnings("unchecked")
	public void reset(EvdatorData vd) {
		// Assumes init already stored a T under the key; otherwise the cast or the clear call
		// fails.
		T data = (T) vd.getComponentData(d_guid);
		data.clear();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void loadFrom(EvdatorData src, EvdatorData dest) {
		T srcData = (T) src.getComponentData(d_guid);
		T destData = (T) dest.getComponentData(d_guid);
		destData.restoreFrom(srcData);
		// Selection entries that point at the source root are redirected to the destination root.
		dest.replaceInSel(srcData, destData);
		assert destData == dest.getComponentData(d_guid);
	}

	@Override
	public void addTreeRoots(EvdatorData vd, GroupedSequence roots) {
		// The sequence index sets where this root sits among the other design tree roots.
		roots.add(d_seqIx, vd.getComponentData(d_guid));
	}

	@Override
	public void registerEntryPointData() {
		// Helpers are registered in the order they were added.
		d_epHelpers.forEach((helper) -> helper.register());
	}

	/**
	 * Creates an entry point helper for the root object. 
	 */
	public EntryPointHelper<T> addDefaultRootEP(Class<T> clazz, Icon treeIcon) {
		EntryPointHelper<T> helper = new EntryPointHelper<T>(clazz);
		helper.getIcon = (vd, obj, unused) -> treeIcon;
		addEntryPointHelper(helper);

		return helper;
	}

	/**
	 * Creates an entry point helper for the objects found directly in the root
	 * composite object
	 */
	public EntryPointHelper<V> addDefaultObjectEP(Class<V> clazz, Icon treeIcon) {
		EntryPointHelper<V> helper = new EntryPointHelper<V>(clazz);
		helper.getIcon = (vd, obj, unused) -> treeIcon;
		helper.getConflict = EntryPointFactory.getStandardConflictGetter(clazz);
		// The root is looked up by key on each call, so it tracks the EvdatorData that is passed
		// in.
		helper.getRootComposite = (vd, obj) -> (Composite) vd.getComponentData(d_guid);

		// add default entry point controls for IDisplayableGeom objects
		if (IDisplayableGeomSrc.class.isAssignableFrom(clazz)) {
			helper.setVisible = (vd, obj, val) -> {
				IDisplayableGeomSrc target = (IDisplayableGeomSrc) obj;
				target.setVisible(val);
			};
			helper.isVisible = (vd, obj) -> {
				IDisplayableGeomSrc target = (IDisplayableGeomSrc) obj;
				return target.isVisible();
			};
		}

		addEntryPointHelper(helper);
		return helper;
	}

	/**
	 * Creates an entry type helper for composites located within the root composite
	 */
	@SuppressWarnings("unchecked")
	public <CompV extends Composite<V>> EntryPointHelper<CompV> addDefaultNodeEP(Class<CompV> clazz, Icon treeIcon) {
		EntryPointHelper<CompV> helper = new EntryPointHelper<CompV>(clazz);
		helper.getIcon = (vd, obj, unused) -> treeIcon;
		helper.getConflict = EntryPointFactory.getStandardConflictGetter(clazz);
		helper.getRootComposite = (vd, obj) -> (Composite) vd.getComponentData(d_guid);

		addEntryPointHelper(helper);
		return helper;
	}
}
