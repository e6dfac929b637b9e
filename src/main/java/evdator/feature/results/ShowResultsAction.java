package evdator.feature.results;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import thunderheadeng.gui.IDomainObject;
import thunderheadeng.util.Events;
import thunderheadeng.util.GroupedSequence;
import thunderheadeng.util.IEventObserver;
import thunderheadeng.util.IEventRecord;

import evdator.Intl;
import evdator.EvdatorApp;
import evdator.actions.AMerlinOp;
import evdator.actions.UIHook;
import evdator.actions.Visibility;
import evdator.data.EvdatorData;
import evdator.feature.comps.IContextMenuItem;
import evdator.feature.comps.IDefaultAction;

/**
 * Default action to show results for selected CONTAM runs.
 */
class ShowResultsAction implements IContextMenuItem, IDefaultAction, IEventObserver {

  /** UI hook for the show results command */
  final UIHook showResults;

  public ShowResultsAction() {
    this.showResults = new UIHook(new ShowResults(), Intl.intl("Show Results"));
  }

  @Override
  public Collection<UIHook> getDoubleClickActions() {
    return Arrays.asList(showResults);
  }

  @Override
  public void update(Events events) {
    // event data built from IDomainObjects
    final IEventRecord<IDomainObject> changelog = events.getEvents(IDomainObject.class);
    // Enablement is recomputed only when selection changes or a model is reset or loaded.
    if (changelog.containsChange(EvdatorData.SELECTION_CHANGED) || changelog.containsChange(EvdatorData.MODEL_RESET)
        || changelog.containsChange(EvdatorData.MODEL_LOADED)) {
      EvdatorData md = EvdatorApp.getAppData();
      assert md != null;

      updateEnabled(md);
    }
  }

  private void updateEnabled(EvdatorData md) {
    // Enabled only for exactly one selected simulation root or visualization root, and nothing
    // else.
    showResults.setEnabled(md.selection.isSingleExclusive(DataNode.SimulationRoot.class, DataNode.VisRoot.class));
  }

  private class ShowResults extends AMerlinOp {

    @Override
    public void run(EvdatorApp app, EvdatorData md) {
      // sanity checks happen in updateEnabled(...)
      final Collection<DataNode> targets = md.selection.getSelected(DataNode.class);
      // Relies on updateEnabled having allowed exactly one selected DataNode.
      assert targets.size() == 1;
      DataNode target = targets.iterator().next();
      // Climbs from a selected run up to its simulation root; the loop assumes such an ancestor
      // exists.
      while(!(target instanceof DataNode.SimulationRoot)) {
        // if target isn't a simulation root (i.e. target is a single run) then get the parent, which should be a
        // simulation root
        target = (DataNode) md.hierarchy.getParent(target);
      }

      // make target visible and all others invisible; the user can manage visibility with the tree after an initial
      // single visibility
      final Collection<DataNode> toShow = Collections.singleton(target);
      // The simulation root's parent is assumed to be the results root, whose other simulation
      // roots get hidden.
      final DataNode.ResultsRoot root = (DataNode.ResultsRoot) md.hierarchy.getParent(target);
      final Collection<DataNode.SimulationRoot> toHide = root.flatten(DataNode.SimulationRoot.class,
          obj -> !toShow.contains(obj));
      // Clearing the selection needs the write lock, which is released before visibility is
      // changed.
      try (EvdatorData.WriteLock ignored = md.lockWrite()) {
        md.selection.clear();
      }
      Visibility.setVisibility(md, toShow, toHide, true);
    }
  }

  // register an entry in the context menu
  @Override
  public void addContextMenuItem(GroupedSequence root) {
    root.getNode("edit").add(showResults);
  }
}
