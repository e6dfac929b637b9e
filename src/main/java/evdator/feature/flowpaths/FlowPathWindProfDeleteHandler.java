package evdator.feature.flowpaths;

import java.util.Collection;

import evdator.actions.Undo;
import evdator.data.EvdatorData;
import evdator.feature.comps.IDeleteHandler;

/**
 * Puts the paths that use a deleted wind profile back on constant wind pressure, in the delete's
 * undoable step.
 */
public class FlowPathWindProfDeleteHandler implements IDeleteHandler
{
    @Override
    public void beforeDelete(EvdatorData md, Collection<?> deleted)
    {
        // Scans every path, including those in groups.
        for (FlowPath fp : ((FlowPathRoot) md.getComponentData(FlowPathsFeature.GUID)).flatten(FlowPath.class))
            if (fp.get(FlowPath.WIND_PROFILE) != null && deleted.contains(fp.get(FlowPath.WIND_PROFILE)))
            {
                // Recorded before the changes, so undo brings back both the profile and the flag.
                Undo.insertUndoEntry_restore(md, fp);
                fp.set(FlowPath.WIND_PROFILE, null);
                // Without a profile, the path is written with its constant wind pressure.
                fp.set(FlowPath.CONSTANT_WIND_PRESSURE, true);
            }
    }
}
