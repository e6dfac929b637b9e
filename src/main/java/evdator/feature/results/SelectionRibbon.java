/*
 * Adds a read-only section to the selection editor that shows dP and Flow0 for the selected items.
 * The section is enabled only when both properties are in the shared set. Each field is bound to
 * its property through a connection held by the panel, and both fields get the same preferred size
 * so they line up.
 */
package evdator.feature.results;

import java.awt.Dimension;
import java.util.Arrays;
import java.util.Collection;
import java.util.Set;

import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.gui.guiUnitDoubleField;

import evdator.Intl;
import evdator.actions.CompElementActions;
import evdator.feature.comps.ISelectionRibbon;
import evdator.gui.MerlinUDF;
import evdator.mv.gui.PropConnections;
import evdator.mv.gui.SelectionEditorPanel;
import evdator.unitsystem.UnitSystem;

/**
 * The shared properties of selected links
 */
class SelectionRibbon implements ISelectionRibbon {

  @Override
  public boolean isEnabled(Set<Object> shared, Set<Object> unshared) {
    // Both properties must be shared; a selection that shares only one of them gets no section.
    return shared.contains(NodeProps.DP) && shared.contains(NodeProps.FLOW0);
  }

  @Override
  public Collection<SelectionEditorPanel.EditorPanel> getSections() {

    // Read-only fields
    MerlinUDF dp = new MerlinUDF(UnitSystem.PRESSURE);
    dp.setEditable(false);
    MerlinUDF flow0 = new MerlinUDF(UnitSystem.FLOW_RATE);
    flow0.setEditable(false);

    // ensure that the two editors have the same size
    Dimension prefSize = new Dimension((int) (dp.getPreferredSize().width * 1.25), dp.getPreferredSize().height);
    dp.setPreferredSize(prefSize);
    flow0.setPreferredSize(prefSize);

    SelectionEditorPanel.EditorPanel panel = new SelectionEditorPanel.EditorPanel();
    bind(panel, NodeProps.DP, dp);
    bind(panel, NodeProps.FLOW0, flow0);
    GridBagHelper gb = new GridBagHelper(panel);
    gb.rowSpace = 1;
    gb.addRow(new guiLabel(Intl.intl("dP:")), dp, 1.0);
    gb.addRow(new guiLabel(Intl.intl("Flow0:")), flow0, 1.0);

    return Arrays.asList(panel);
  }

  /**
   * Wraps prop in a DefProp accessor and pairs it with the unit field. Adding the connection to
   * the panel is what links the field to the selected items' values.
   */
  private void bind(SelectionEditorPanel.EditorPanel panel, Object prop, guiUnitDoubleField control) {
    PropConnections.IPropConnection binding = new PropConnections.UDPropConnection(
        new CompElementActions.DefProp<>(prop), control);
    panel.addConnection(binding);
  }
}
