/*
 * Assembles the results feature. It creates one ResultsDataComp, registers error reporters for
 * XLogData and VisLeaf nodes, and returns a Feature that bundles the data component with its
 * observer, table, scene item, actions, ribbon and handlers. The icons declared here are shared by
 * other classes in the package.
 */
package evdator.feature.results;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

import evdator.EntryPointHelper;
import evdator.Intl;
import evdator.data.schematics.SimError;
import evdator.feature.Feature;
import evdator.gui.guiUtil;

public class ResultsFeature {

  /**
   * Shared results icons
   */
  static final Icon icon_resultsFind = guiUtil.loadIconSvg(ResultsDataComp.class.getResource("icons/find.svg"), 16);
  static final Icon icon_resultsFilterEdit = guiUtil.loadIconSvg(ResultsDataComp.class
    .getResource("icons/filter-more.svg"), 16);
  static final Icon icon_resultsFilterClear = guiUtil.loadIconSvg(ResultsDataComp.class
      .getResource("icons/filter-cancel.svg"), 16);
  static final Icon icon_resultsFollow = guiUtil.loadIconSvg(ResultsDataComp.class
      .getResource("icons/filter-by-select.svg"), 16);

  public static Feature create() {
    final ResultsDataComp dataComp = new ResultsDataComp();

    EntryPointHelper<DataNode.XLogData> xlogHelper = new EntryPointHelper<>(DataNode.XLogData.class);
    // Returns an empty list when the log reports no errors. Otherwise it returns exactly one
    // CRITICAL results error, whose only object is this xlog node.
    xlogHelper.getErrors = (vd, xLog) -> {
      List<SimError> errors = new ArrayList<>();
      if( xLog.hasErrors() ) {
        String error = Intl.intl("Problems were encountered while running CONTAM.");
        String fix = Intl.intl("Inspect the .xlog file to determine the problem.");
        errors.add(new SimError(SimError.Level.CRITICAL, error, fix, List.of(xLog), SimError.Type.RESULTS));
      }
      return errors;
    };
    xlogHelper.register();

    EntryPointHelper<DataNode.VisLeaf> visleafHelper = new EntryPointHelper<>(DataNode.VisLeaf.class);
    // A stale leaf yields one MODERATE error and a fresh leaf yields none. Leaves are marked stale
    // by MarkStaleOp in ResultsModelChangeObserver when the model changes after a run.
    visleafHelper.getErrors = (evdatorData, visLeaf) -> {
      List<SimError> errors = new ArrayList<>();
      if( visLeaf.isStale() ) {
        String error = Intl.intl("Results may be out of date due to changes in the Evdator model.");
        String fix = Intl.intl("Run the simulation again to update the results.");
        errors.add(new SimError(SimError.Level.MODERATE, error, fix, List.of(visLeaf), SimError.Type.RESULTS));
      }
      return errors;
    };
    visleafHelper.register();

    // The same dataComp instance serves as the Feature's data model and is passed to EventHandler,
    // so both work on one component.
    return new Feature(dataComp, new ResultsModelChangeObserver(), new SelectionResultsTable(),
        new ResultsSceneItem(), new OpenFileAction(), new ShowResultsAction(),
        new SelectionRibbon(), new ResultsOISHandler(), new EventHandler(dataComp));
  }
}
