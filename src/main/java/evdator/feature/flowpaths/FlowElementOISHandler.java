/*
 * Runs once per version step while an older file is read, and returns true if the step touched the
 * flow data. Only two steps are handled. The 204 step swaps group composites in both roots for the
 * feature's node classes. The 205 step re-adds objects that the change tracker recorded under 204.
 */
package evdator.feature.flowpaths;

import thunderheadeng.util.WarningReport;

import evdator.data.Composite;
import evdator.data.EvdatorData;
import evdator.data.ICompElement;
import evdator.io.EvdatorIO;
import evdator.io.EvdatorOIS;
import evdator.io.IInputStreamFeatureHandler;

/**
 * Updates the flow elements and paths of older files: at 204 their groups become the feature's own
 * group nodes, at 205 the elements and paths that update took out are put back under their roots.
 */
public class FlowElementOISHandler implements IInputStreamFeatureHandler
{
    @Override
    public boolean applyVersionUpdates(int updateVer, int streamVer, EvdatorOIS.DecisionMaker responseHandler,
        EvdatorOIS.ChangeTracker changes, WarningReport warns, EvdatorData vd)
    {
        FlowElementRoot elements = FlowElementData.getRoot(vd);
        FlowPathRoot paths = (FlowPathRoot) vd.getComponentData(FlowPathsFeature.GUID);
        boolean changed = false;
        // Acts only when the step being applied is 204 and the stream is older than 204.
        if (updateVer == EvdatorIO.Version.VER_204.num && streamVer < EvdatorIO.Version.VER_204.num)
        {
            if (elements != null)
                EvdatorOIS.findAndReplaceComposites(elements, FlowElementRoot.FlowElementNode::new);
            if (paths != null)
                EvdatorOIS.findAndReplaceComposites(paths, FlowPathRoot.FlowPathNode::new);
            // Reports a change whenever either root exists, even if no composite was actually
            // replaced.
            changed = elements != null || paths != null;
        }
        // Needs the objects the change tracker filed under 204; without that entry the step does
        // nothing.
        if (updateVer == EvdatorIO.Version.VER_205.num && streamVer < EvdatorIO.Version.VER_205.num
            && changes.changeObjs.containsKey(EvdatorIO.Version.VER_204.num))
            for (ICompElement obj : changes.changeObjs.get(EvdatorIO.Version.VER_204.num))
            {
                // Objects that are neither elements nor paths, or whose root is missing, are
                // skipped.
                Composite<?> root = obj instanceof FlowElement ? elements : obj instanceof FlowPath ? paths : null;
                if (root != null)
                    root.add(obj);
                changed |= root != null;
            }
        return changed;
    }
}
