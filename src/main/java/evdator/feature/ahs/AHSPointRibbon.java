/*
 * Supplies the selection ribbon for AHS points: a single editor section with a type combo and a
 * design flow rate field. Each control is bound to its AHSPoint property through
 * CompElementActions.DefProp. The section is built lazily on the first getSections call and reused
 * afterwards, and the ribbon is enabled only for selections whose shared properties include ROOM.
 */
package evdator.feature.ahs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.guiComboBox;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.util.DoubleVR;
import thunderheadeng.util.Pair;

import evdator.Intl;
import evdator.actions.CompElementActions;
import evdator.feature.comps.ISelectionRibbon;
import evdator.gui.MerlinUDF;
import evdator.gui.guiUtil;
import evdator.mv.gui.PropConnections;
import evdator.mv.gui.SelectionEditorPanel;
import evdator.unitsystem.UnitSystem;

public class AHSPointRibbon implements ISelectionRibbon {
	private final ArrayList<SelectionEditorPanel.EditorPanel> d_sections = new ArrayList<>();
	
	private void createSections() {
		// A null entry, shown when the selection has no single type, is labelled "<mixed>"; the
		// other entries show the type's name and description.
		guiComboBox<AHSPoint.Types> typeCB = guiUtil.newCombo((type) -> {
			return type != null? guiUtil.encodeToHtmlLabels(type.name, type.desc): new Pair<>(Intl.intl("<mixed>"), null);
		}, AHSPoint.Types.values());
		// Flow rates are entered in the FLOW_RATE unit system and validated by DoubleVR.above with
		// a lower bound of 0.
		MerlinUDF flowRateField = new MerlinUDF(UnitSystem.FLOW_RATE, DoubleVR.above(0d, true));
		
		SelectionEditorPanel.EditorPanel section1 = newSection();
		section1.addConnection(new PropConnections.ComboPropConn<>(new CompElementActions.DefProp<>(AHSPoint.TYPES), typeCB));
		section1.addConnection(new PropConnections.UDPropConnection(new CompElementActions.DefProp<>(AHSPoint.DESIGN_FLOW_RATE), flowRateField));
		
		GridBagHelper gb = new GridBagHelper(section1);
		gb.rowSpace = 1;
		gb.addRow(new guiLabel(Intl.intl("Types:")), typeCB, 0, 1.0);
		gb.addRow(new guiLabel(Intl.intl("Design Flow Rate:")), flowRateField, 1.0);
	}
	
	private SelectionEditorPanel.EditorPanel newSection() {
		SelectionEditorPanel.EditorPanel panel = new SelectionEditorPanel.EditorPanel();
		// Each new panel is recorded here, so this list is what getSections hands out.
		d_sections.add(panel);
		return panel;
	}
	@Override
	public boolean isEnabled(Set<Object> shared, Set<Object> unshared) {
		// Enabled only when ROOM is among the properties that every selected object shares.
		return shared.contains(AHSPoint.ROOM);
	}

	@Override
	public Collection<SelectionEditorPanel.EditorPanel> getSections() {
		// The empty check makes creation happen once; later calls return the same panels.
		if (d_sections.isEmpty())
			createSections();
		return d_sections;
	}
}
