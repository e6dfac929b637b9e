package evdator.feature.flowpaths;

import java.util.Collection;

import thunderheadeng.dependencies.DLink;

import evdator.actions.Undo;
import evdator.data.EvdatorData;
import evdator.feature.comps.IDeleteHandler;

/**
 * Gives the paths of deleted flow elements the model's default element (or another element left),
 * in the delete's undoable step.
 */
public class FlowPathFlowElemDeleteHandler implements IDeleteHandler
{
    @Override
    public void beforeDelete(EvdatorData md, Collection<?> deleted)
    {
        // The deleted objects are passed so that none of them is picked. With null, no path is
        // changed here.
        FlowElement replacement = FlowElementData.getRoot(md).getDefault(deleted);
        if (replacement == null)
            return;
        for (Object obj : deleted)
            if (obj instanceof FlowElement fe)
                for (FlowPath fp : FlowPathDependencies.getDependents(md, fe, DLink.STRONG))
                {
                    // The entry is recorded before the element is swapped, so that undo brings
                    // back the deleted element on the path.
                    Undo.insertUndoEntry_restore(md, fp);
                    fp.replaceDependency(md, fe, replacement);
                }
    }
}
