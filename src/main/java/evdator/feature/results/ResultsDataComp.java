/*
 * Keeps the results tree as one of EvdatorData's data components. init stores a new ResultsRoot
 * under GUID, reset clears that same root, loadFrom copies a source model's root into the
 * destination's existing root and remaps selection to it, and addTreeRoots puts that root in the
 * tree. registerEntryPointData gives DataNode tree entries their icons and font. reset, loadFrom
 * and addTreeRoots fetch the root by GUID, so init must have run first for each model involved.
 */
package evdator.feature.results;

import java.awt.Font;
import java.util.Collection;

import javax.swing.Icon;
import javax.swing.UIManager;

import thunderheadeng.util.GroupedSequence;

import evdator.EntryPointHelper;
import evdator.data.Composite;
import evdator.data.EvdatorData;
import evdator.feature.comps.IDataModel;
import evdator.gui.guiUtil;

/**
 * Data component for the results.
 */
public class ResultsDataComp implements IDataModel {

  /**
   * Icons used by the data component
   */
  static final Icon icon_wind = guiUtil.loadIconSvg(ResultsDataComp.class.getResource("icons/wind.svg"), 16);
  static final Icon icon_vectorBezier2 = guiUtil.loadIconSvg(ResultsDataComp.class
      .getResource("icons/vector-bezier-2.svg"), 16);
  static final Icon icon_chartInfographic = guiUtil.loadIconSvg(ResultsDataComp.class
      .getResource("icons/chart-infographic.svg"), 16);
  static final Icon icon_fileAnalytics = guiUtil.loadIconSvg(ResultsDataComp.class
      .getResource("icons/file-analytics.svg"), 16);
  static final Icon icon_fileText = guiUtil.loadIconSvg(ResultsDataComp.class.getResource("icons/file-text.svg"), 16);

  /**
   * Key for the results root in EvdatorData; ResultsModelChangeObserver and MarkStaleOp look the
   * root up with it.
   */
  static String GUID = "results.data";

  /**
   * Must run before the other methods on the same model, since they look the root up by GUID and
   * reset and loadFrom use it without a null check.
   */
  @Override
  public void init(EvdatorData md) {
    // initialize the root results tree node
    md.setComponentData(GUID, new DataNode.ResultsRoot());
  }

  @Override
  public void reset(EvdatorData md) {
    // just clear the root tree node
    DataNode.ResultsRoot root = (DataNode.ResultsRoot) md.getComponentData(GUID);
    // Clears the stored root in place instead of storing a new one, so the node object kept under
    // GUID stays the same.
    root.clear();
  }

  @Override
  public void loadFrom(EvdatorData src, EvdatorData dest) {
    // load the model itself
    DataNode.ResultsRoot srcComp = (DataNode.ResultsRoot) src.getComponentData(GUID);
    DataNode.ResultsRoot destComp = (DataNode.ResultsRoot) dest.getComponentData(GUID);

    // Copies into dest's existing root rather than storing srcComp, so dest keeps its own node
    // object and only its contents change.
    destComp.restoreFrom(srcComp);

    // because the data was reloaded, update selection storage accordingly
    dest.replaceInSel(srcComp, destComp);
    // The selection remap above targets destComp, so this confirms restoreFrom did not change
    // which object dest stores under GUID.
    assert destComp == dest.getComponentData(GUID);
  }

  @Override
  public void addTreeRoots(EvdatorData md, GroupedSequence roots) {
    roots.add(100, md.getComponentData(GUID));
  }

  @Override
  public void registerEntryPointData() {
    // register backing data for the results
    EntryPointHelper<DataNode> rdnHelper = new EntryPointHelper<>(DataNode.class);
    // The checks run in this order, so a node matching several types gets the first icon listed;
    // any other DataNode type returns null.
    rdnHelper.getIcon = (md, obj, size) -> {
      if (obj instanceof DataNode.ResultsRoot) {
        return icon_chartInfographic;
      } else if (obj instanceof DataNode.MergedData) {
        return icon_fileAnalytics;
      } else if (obj instanceof DataNode.TextData) {
        return icon_fileText;
      } else if (obj instanceof DataNode.SimulationRoot) {
        return icon_wind;
      } else if (obj instanceof DataNode.VisRoot) {
        return icon_vectorBezier2;
      }

      return null;
    };
    // A SimulationRoot or VisRoot is bold italic when at least one VisLeaf anywhere beneath it is
    // visible. For example, a SimulationRoot with three leaves, one of them visible, is bold
    // italic; with none visible it uses the plain tree font, as do all other node types.
    rdnHelper.getBaseFont = (md, node) -> {
      final Font plain = UIManager.getFont("Tree.font");

      if (node instanceof DataNode.SimulationRoot || node instanceof DataNode.VisRoot) {
        // Both root types are cast to Composite so that flatten can collect every VisLeaf below
        // them.
        final Composite obj = (Composite) node;
        final Collection<DataNode.VisLeaf> visLeafNodes = obj.flatten(DataNode.VisLeaf.class);
        if (visLeafNodes.stream().anyMatch(DataNode.VisLeaf::isVisible)) {
          return plain.deriveFont(Font.BOLD | Font.ITALIC);
        }
      }
      return plain;
    };
    rdnHelper.register();
  }
}
