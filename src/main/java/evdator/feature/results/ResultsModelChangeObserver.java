package evdator.feature.results;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

import thunderheadeng.gui.IDomainObject;
import thunderheadeng.util.Events;
import thunderheadeng.util.IEventObserver;
import thunderheadeng.util.IEventRecord;

import evdator.EvdatorApp;
import evdator.actions.AMerlinOp;
import evdator.actions.UIHook;
import evdator.data.IMerlinObj;
import evdator.data.EvdatorData;
import evdator.data.schematics.FloorComposite;
import evdator.feature.EvdatorEvents;

public class ResultsModelChangeObserver implements IEventObserver {

  /**
   * The data channels that this observer <i>will not</i> use to mark existing results as stale.
   */
  private static Collection<Object> s_ignoreFilters = new HashSet<>();
  static {
    // selection change *will not* mark results as stale
    // preference change *will not* mark results as stale
    // visibility change *will not* mark results as stale
    s_ignoreFilters.addAll(Arrays.asList(EvdatorData.SELECTION_CHANGED, EvdatorData.PREFS_CHANGED,
        EvdatorData.VISIBILITY));
  }

  @Override
  public void update(Events events) {
    // event data built from model changes *only*
    final IEventRecord<IDomainObject> domainRecord = events.getEvents(IDomainObject.class);

    // model reset, load and save do not mark results as stale
    if (domainRecord.containsChange(EvdatorData.MODEL_RESET) || domainRecord.containsChange(EvdatorData.MODEL_LOADED)
        || domainRecord.containsChange(EvdatorData.MODEL_SAVED)) {
      return;
    }

    // the permitted filters for change
    boolean canIgnore = domainRecord.areChangesExclusiveTo(s_ignoreFilters.toArray());
    if (canIgnore)
      return;

    // a single general FloorComposite change should not count as a change for stale marking
    if( events.isChangesUniqueToChannel(FloorComposite.class) ) {
      IEventRecord<FloorComposite> floorCompRec = events.getEvents(FloorComposite.class);
      if( floorCompRec.getChanges().size() == 1 && floorCompRec.containsChange(Events.EVT_GENERAL) ) {
        return;
      }
    }
    // If the results were just added, that shouldn't be considered a stale-triggering model change.
    final IEventRecord<IMerlinObj> eventRecord = events.getEvents(IMerlinObj.class, DataNode.class);
    // Finishing a simulation adds result nodes, which would otherwise look like a model edit that
    // makes them stale.
    if (eventRecord.containsChange(EvdatorEvents.SimulationComplete.class)) {
      // The code adding this change event will take care of the stale status.
      return;
    }

    // one of the filters was exceeded by a model change...mark results as stale
    final boolean isStale = eventRecord.hasChangedObjs() || eventRecord.hasAddedObjs()
        || eventRecord.hasRemovedObjs();
    if (isStale) {
      final MarkStaleOp op = new MarkStaleOp(true);
      // Runs through UIHook under the op's name; the last argument is passed as 4.
      UIHook.run(null, op.getName(), op, 4);
    }
  }

  /**
   * Marks all visualization leaves in the model as either stale or fresh. Used to communicate that existing results do
   * or don't need updating
   */
  private static class MarkStaleOp extends AMerlinOp {
    private final boolean stale;

    public MarkStaleOp(boolean stale) {
      this.stale = stale;
    }

    public String getName() {
      // The name includes the target state so stale and fresh runs can be told apart.
      return getClass() + "::" + (stale ? "stale" : "fresh");
    }

    @Override
    public void run(EvdatorApp app, EvdatorData md) {
      final DataNode.ResultsRoot root = (DataNode.ResultsRoot) md.getComponentData(ResultsDataComp.GUID);
      // Every leaf under the results root gets the same flag, including ones unrelated to the
      // change.
      final Collection<DataNode.VisLeaf> visLeaves = root.flatten(DataNode.VisLeaf.class);
      for (DataNode.VisLeaf visLeaf : visLeaves) {
        visLeaf.setStale(stale);
      }
    }
  }
}
