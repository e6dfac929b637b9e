package evdator.feature.results;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import thunderheadeng.util.GroupedSequence;

import evdator.Intl;
import evdator.actions.UIHook;
import evdator.data.EvdatorData;
import evdator.data.IMerlinObj;
import evdator.feature.EvdatorEvents;
import evdator.feature.comps.IAppMenuItem;
import evdator.io.contamx.PrjData;

/**
 * Puts File > Run Simulation in the menu and takes the runs it finishes into the results root:
 * their outputs loaded under the write lock, the older results marked stale and
 * {@link EvdatorEvents.SimulationComplete} posted with the additions.
 */
class EventHandler implements IAppMenuItem {
    /**
     * The operation gets this handler so that finished runs come back to simulationComplete.
     */
    private final UIHook d_run = new UIHook(new RunSimulationOp(this), Intl.intl("Run Simulation"));

    /** Made with the results' data component, which keeps the results root the runs are loaded into under {@link ResultsDataComp#GUID}. */
    EventHandler(ResultsDataComp dataComp) {}

    @Override
    public void addMenuItems(GroupedSequence root) {
        // Position 50 within the File menu group.
        root.getNode("file").add(50, d_run);
    }

    /**
     * Loads each finished run (its input, .prj file and engine exit code) into the results root and
     * returns the new simulation roots.
     */
    List<DataNode.SimulationRoot> simulationComplete(EvdatorData md, List<PrjData> prjs, List<File> files, int[] codes) {
        List<DataNode.SimulationRoot> sims = new ArrayList<>();
        // The write lock covers the stale marking, every load and the event; try-with-resources
        // releases it even if a load throws.
        try(EvdatorData.WriteLock lock = md.lockWrite()) {
            DataNode.ResultsRoot root = (DataNode.ResultsRoot) md.getComponentData(ResultsDataComp.GUID);
            // Marked before the new runs are added, so only leaves already in the root become
            // stale.
            root.flatten(DataNode.VisLeaf.class).forEach(leaf -> leaf.setStale(true));
            // prjs, files and codes are parallel: index i is one run in all three.
            for(int i = 0; i < files.size(); i++) {
                DataNode.SimulationRoot sim = OutputDataReader.loadSimulationOutput(prjs.get(i), files.get(i), codes[i],
                    root.linkPathData, root.nodeZoneFlows);
                root.add(sim);
                sims.add(sim);
            }
            // Fired once, after all runs are added and while the lock is still held.
            md.fire(IMerlinObj.class, EvdatorEvents.SimulationComplete.class);
        }
        return sims;
    }
}
