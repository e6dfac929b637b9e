package evdator.feature.results;

import java.util.Collection;

import evdator.data.EvdatorData;
import evdator.feature.comps.ISceneItem;

/**
 * The result leaves in the view: a visible leaf draws its dP and Flow0 segments, and a double
 * click on one reaches it as an IClickable.
 */
class ResultsSceneItem implements ISceneItem {
    @Override
    public Collection<DataNode.VisLeaf> getSceneObjects(EvdatorData md) {
        // Every VisLeaf of the results root, visible or hidden.
        return ((DataNode.ResultsRoot) md.getComponentData(ResultsDataComp.GUID)).flatten(DataNode.VisLeaf.class);
    }
}
