package evdator.feature.flowpaths;

import thunderheadeng.util.GroupedSequence;

import evdator.data.EvdatorData;
import evdator.feature.comps.DefaultCompositeDataModel;
import evdator.feature.comps.IDataModel;

/**
 * The flow elements of the model, stored under {@link #GUID}: a new or emptied model holds the
 * default elements; the root is shown in the design tree.
 */
public class FlowElementData implements IDataModel
{
    public static final String GUID = "flowelements.data";
    public static final int SEQ_IX = 36;

    private final DefaultCompositeDataModel<FlowElementRoot, FlowElement> d_dm =
        new DefaultCompositeDataModel<>(FlowElementRoot::new, GUID, SEQ_IX);

    public FlowElementData()
    {
        // Entry points for the root, group nodes and elements, all with the feature's icon.
        d_dm.addDefaultRootEP(FlowElementRoot.class, FlowPathsFeature.ICON);
        d_dm.addDefaultNodeEP(FlowElementRoot.FlowElementNode.class, FlowPathsFeature.ICON);
        d_dm.addDefaultObjectEP(FlowElement.class, FlowPathsFeature.ICON);
    }

    /** The elements of the model. */
    public static FlowElementRoot getRoot(EvdatorData md) { return (FlowElementRoot) md.getComponentData(GUID); }

    @Override
    public void init(EvdatorData vd) { d_dm.init(vd); }

    @Override
    public void reset(EvdatorData vd)
    {
        // Clearing first keeps the defaults from being added twice. Afterwards the model holds
        // exactly one element of each default kind.
        getRoot(vd).clear();
        getRoot(vd).addDefaults();
    }

    /** A model saved without elements gets the defaults. */
    @Override
    public void loadFrom(EvdatorData src, EvdatorData dest)
    {
        // Source data with no element root gives the destination the default elements.
        if (getRoot(src) == null)
            reset(dest);
        else
            d_dm.loadFrom(src, dest);
    }

    @Override
    public void addTreeRoots(EvdatorData vd, GroupedSequence roots) { d_dm.addTreeRoots(vd, roots); }

    @Override
    public void registerEntryPointData() { d_dm.registerEntryPointData(); }
}
