package evdator.feature.flowpaths;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import thunderheadeng.dependencies.DLink;
import thunderheadeng.dependencies.DepList;

import evdator.actions.Undo;
import evdator.data.Composite;
import evdator.data.EvdatorData;
import evdator.feature.comps.IDeleteHandler;

/**
 * The dependencies of the flow paths, from their snapshots (element STRONG, rooms WEAK): finds the
 * paths that depend on an object. As the last delete handler it deletes with an object the paths
 * that still depend strongly on it (e.g. on an element that no other element could replace), and
 * records the paths on a deleted room so that undo re-attaches them.
 */
public class FlowPathDependencies implements IDeleteHandler
{
    /** The model's paths that depend on the object with the link. */
    public static List<FlowPath> getDependents(EvdatorData md, Object target, DLink link)
    {
        List<FlowPath> paths = new ArrayList<>();
        for (FlowPath fp : ((FlowPathRoot) md.getComponentData(FlowPathsFeature.GUID)).flatten(FlowPath.class))
        {
            // A fresh list for each path, so one path's links never show up as another's.
            DepList deps = new DepList();
            fp.takeDepSnapshot(deps);
            // Only the exact link kind matches. A path linked strongly is not found by a WEAK
            // query, and a path with no link to the target is never found.
            if (deps.getLinks().get(target) == link)
                paths.add(fp);
        }
        return paths;
    }

    @Override
    public void beforeDelete(EvdatorData md, Collection<?> deleted)
    {
        for (Object obj : deleted)
        {
            // The topology re-attaches a path on a deleted room once the room is gone; its state
            // and rooms are recorded first, so that undo puts it back on the room.
            for (FlowPath fp : getDependents(md, obj, DLink.WEAK))
                if (!deleted.contains(fp))
                {
                    // The restore entry and both room properties go in before the room is removed,
                    // so that undo sees the path as it was.
                    Undo.insertUndoEntry_restore(md, fp);
                    Undo.insertUndoEntry_propRestore(md, List.of(fp), FlowPath.START_COMP);
                    Undo.insertUndoEntry_propRestore(md, List.of(fp), FlowPath.END_COMP);
                }
            // Paths already in the delete are left to it.
            for (FlowPath fp : getDependents(md, obj, DLink.STRONG))
                if (!deleted.contains(fp) && fp.getParent() instanceof Composite<?> parent)
                {
                    // The index is read before the remove, since the path is no longer in the
                    // parent afterwards, and undo puts it back at that index.
                    int index = parent.indexOf(fp);
                    parent.remove(fp);
                    Undo.insertUndoEntry_removed(md, parent, index, fp);
                    // The selection would otherwise keep a path that is no longer in the model.
                    md.selection.deselect(fp);
                }
        }
    }
}
