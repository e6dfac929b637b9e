package evdator.feature.comps;

import java.util.function.Consumer;

import thunderheadeng.util.GroupedSequence;
import thunderheadeng.util.TypedProp;
import thunderheadeng.util.theUtil;

import evdator.actions.Undo;
import evdator.data.EvdatorData;
import evdator.data.RestorableProperties;

/**
 * A data model storing one {@link RestorableProperties} under its key, holding the props (the
 * public static TypedProps) of a class, each at its default in a new model. It has no tree root.
 */
public class DefaultFlatDataModel implements IDataModel
{
    private final String d_guid;
    private final Class<?> d_propsClass;

    public DefaultFlatDataModel(String guid, Class<?> propsClass)
    {
        d_guid = guid;
        d_propsClass = propsClass;
    }

    /** The properties stored in the model. */
    public RestorableProperties getProps(EvdatorData md) { return (RestorableProperties) md.getComponentData(d_guid); }

    /**
     * Each public static TypedProp of the class is set to its default; a class with none gives
     * empty properties.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private RestorableProperties newProps()
    {
        RestorableProperties props = new RestorableProperties();
        for (TypedProp prop : theUtil.getAllDeclaredPublicStaticMembers(d_propsClass, TypedProp.class))
            props.set(prop, prop.getDefault());
        return props;
    }

    @Override
    public void init(EvdatorData vd) { vd.setComponentData(d_guid, newProps()); }

    /**
     * Restores in place rather than storing a new object, so properties already taken by getProps
     * stay current.
     */
    @Override
    public void reset(EvdatorData vd) { getProps(vd).restoreFrom(newProps()); }

    /**
     * Copies into dest's existing properties, so dest must have been initialised first.
     */
    @Override
    public void loadFrom(EvdatorData src, EvdatorData dest) { getProps(dest).restoreFrom(src.getComponentData(d_guid)); }

    @Override
    public void addTreeRoots(EvdatorData vd, GroupedSequence roots) { }

    @Override
    public void registerEntryPointData() { }

    /** Stores a dialog's values into the properties as one undoable step named {@code undoName}. */
    public static void edit(EvdatorData md, RestorableProperties props, String undoName, Consumer<RestorableProperties> store)
    {
        // Undo.end is in the finally block, so the undo step is closed even if store throws.
        Undo.begin(undoName);
        try (EvdatorData.WriteLock lock = md.lockWrite())
        {
            // The restore entry is recorded before store changes anything, so undo brings back the
            // old values.
            Undo.insertUndoEntry_restore(md, props);
            store.accept(props);
            md.changedEvt(props);
        }
        finally
        {
            Undo.end(md);
        }
    }
}
