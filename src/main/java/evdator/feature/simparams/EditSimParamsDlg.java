/*
 * Builds a dialog with OK and Cancel buttons for editing the simulation parameters held in a
 * RestorableProperties object. The parameters are split across two tabs: one holds the default
 * zone temperature, the other holds the density-control solver options. Each tab is an
 * EditorPanel. Its load copies values from the properties into its widgets, and its store copies
 * them back. The dialog's own load and store pass the call to every tab in turn. The environment
 * tab also checks, during validation, for zones with a locally set temperature that the new
 * default will not change, and warns about them.
 */
package evdator.feature.simparams;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.LinkStatus;
import thunderheadeng.gui.ValueField;
import thunderheadeng.gui.ValueFields;
import thunderheadeng.gui.guiCheckBox;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiIntField;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.gui.guiPanel;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.DoubleVR;

import evdator.Intl;
import evdator.data.RestorableProperties;
import evdator.data.EvdatorData;
import evdator.data.schematics.geom.ISchematicRoom;
import evdator.data.schematics.geom.SchematicRoom;
import evdator.unitsystem.UnitSystem;

public class EditSimParamsDlg extends guiDialog {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Contract for one tab. All tabs share the same properties object, and each implementation
	 * below reads and writes only its own SimParamsProps keys.
	 */
	private static abstract class EditorPanel extends guiPanel {
		
		private static final long serialVersionUID = 1L;
		
		public abstract void load(RestorableProperties props);
		public abstract void store(RestorableProperties props);
		
	}
	
	/**
	 * Maps each tab title to its panel. The LinkedHashMap keeps insertion order, so tabs are
	 * shown, loaded and stored in the order the constructor puts them in.
	 */
	private Map<String, EditorPanel> d_tabs = new LinkedHashMap<>();
	
	public EditSimParamsDlg(JFrame owner, UnitSystem usys, EvdatorData md) {
		super(owner, Intl.intl("Simulation Parameters"), OK | CANCEL);
		
		// The environment tab keeps the model data so that its validation can find the zones that
		// have their own temperature.
		d_tabs.put(Intl.intl("Environment"), new EnvironmentEditor(usys, md));
		d_tabs.put(Intl.intl("Simulator"), new AirflowNumericEditor());
		
		JTabbedPane jtp = new JTabbedPane();
		for(Map.Entry<String, EditorPanel> entry : d_tabs.entrySet()) {
			jtp.addTab(entry.getKey(), entry.getValue());
		}
		
		guiPanel dlgPanel = getDialogPane();
		dlgPanel.setLayout(new BorderLayout());
		dlgPanel.add(jtp, BorderLayout.CENTER);
		
	}

    /**
     * Pushes the stored values into every tab and then clears the modified flag, so that filling
     * the widgets does not count as a user edit.
     */
    public void load(RestorableProperties dm) {
		for(Map.Entry<String, EditorPanel> entry : d_tabs.entrySet()) {
			entry.getValue().load(dm);
		}
		setModified(false);
    }

    /**
     * Writes each tab's current widget values into the properties. No validation happens in this
     * method.
     */
    public void store(RestorableProperties dm) {
		for(Map.Entry<String, EditorPanel> entry : d_tabs.entrySet()) {
			entry.getValue().store(dm);
		}
    }
    
	private static class EnvironmentEditor extends EditorPanel {

		private static final long serialVersionUID = 1L;

		private ValueField<UnitDouble> defaultZoneTemp;
		private EvdatorData d_md;
		
		public EnvironmentEditor(UnitSystem usys, EvdatorData md) {
			// Starts at 0 with no range limit and shows the unit system's temperature unit. The
			// real value arrives in load.
			defaultZoneTemp = ValueFields.udFld(0, DoubleVR.UNBOUNDED, usys.getTemperature());
			d_md = md;

			GridBagHelper gb = new GridBagHelper(this, true);

			gb.addRow(Intl.intl("Default Zone and Junction Temperature:"), defaultZoneTemp);
			
			gb.finalizeRows();
		}
		
		@Override
		public void load(RestorableProperties dm) {
			defaultZoneTemp.setValue(dm.get(SimParamsProps.defaultZoneTemp));
		}
		
		@Override
		public void store(RestorableProperties dm) {
			dm.set(SimParamsProps.defaultZoneTemp, 
					defaultZoneTemp.getValue());
		}

		/**
		 * Runs the superclass validation first. If that passes and the temperature field was
		 * changed, it warns about zones that keep their own temperature. The warning is
		 * informational only, and the method still returns true, so the edit is accepted.
		 */
		@Override
		public boolean validateData(boolean showWarn, boolean allowModify) {
			
			// Only a changed default temperature triggers the zone scan and warning below.
			boolean modified = defaultZoneTemp.isModified();

			if (!super.validateData(showWarn, allowModify))
				return false;
			
				// Find all the zones that have a localized temperature, and list them
		        // as not affected by the default Temp
				
	            List<SchematicRoom> zonesWithLocalTemp = new ArrayList<>();
	            
	            if(modified) {
		            // Walks the rooms of type ZONE across the floors and collects those whose
		            // temperature is defined locally.
		            for (SchematicRoom zone : d_md.floors.flattenRooms(SchematicRoom.class, ISchematicRoom.Type.ZONE)) {
		                if (zone.getTempDefinedLocally()) {
		                    zonesWithLocalTemp.add(zone);
		                }
		            }
		
		            if (!zonesWithLocalTemp.isEmpty()) {
		                String message;
		
		                // A single zone is named in bold. For several zones only the count is
		                // shown, so three such zones produce "3 zones have a custom zone
		                // temperature defined...".
		                if (zonesWithLocalTemp.size() == 1) {
		                    message = String.format(Intl.intl("Zone <b>%1$s</b> has a custom zone temperature defined and will not be<br>affected by the default temp change."),
		                    		zonesWithLocalTemp.get(0).getName());
		                } else {
		                    message = String.format(Intl.intl("%1$d zones have a custom zone temperature defined and will not be<br>affected by the default temp change."), zonesWithLocalTemp.size());
		                }
		                
		                // The html wrapper makes Swing render the bold and line-break markup in
		                // the message.
		                message = "<html>" + message + "</html>";
		                
		                guiPanel panel = new guiPanel();
		                GridBagHelper gb = new GridBagHelper(panel);
		                gb.addFilledRow(message);
		                gb.finalizeRows();
		                
		                // showMessageDialog blocks until the user dismisses the warning, and only
		                // then does validation return.
		                JOptionPane.showMessageDialog(this, panel, Intl.intl("Custom Zones"), JOptionPane.WARNING_MESSAGE);
		            }
	            }
			
			return true;
		}
	}
	
    /**
     * Edits three solver options: steady-state convergence at start-up, density variation within a
     * time step, and the iteration cap per time step.
     */
    private static class AirflowNumericEditor extends EditorPanel {

		private static final long serialVersionUID = 1L;

		private guiCheckBox d_ckRunSteady =
            new guiCheckBox(Intl.intl("Run steady state initialization to convergence"));

        private guiCheckBox d_ckVaryDensity;

        private guiIntField maxField;

        public AirflowNumericEditor() {
            d_ckRunSteady.setToolTipText(Intl.intl("We need some tool tip text here."));
            d_ckVaryDensity = new guiCheckBox(Intl.intl("Vary density during time step"));
            d_ckVaryDensity.setToolTipText(Intl.intl("We need some tool tip text here."));
            guiLabel maxIterationLabel = new guiLabel(Intl.intl("Max iterations per time step:"));
            maxIterationLabel.setToolTipText(Intl.intl("We need some tool tip text here."));
            maxField = new guiIntField(20);

            LinkStatus.link(d_ckVaryDensity, maxIterationLabel, maxField);

            GridBagHelper gb = new GridBagHelper(this, true);
            gb.addTitle(Intl.intl("Density Control Parameters"));
            gb.addRow(d_ckRunSteady, 0);
            gb.addRow(d_ckVaryDensity, 0);
            gb.addIdentRow(maxIterationLabel, maxField);
            gb.finalizeRows();
        }
		
		@Override
		public void load(RestorableProperties dm) {
            // Each widget maps to one SimParamsProps key. store writes the same three keys back,
            // and PrjDataWriterSimParamsComp reads them.
            d_ckRunSteady.setSelected(dm.get(SimParamsProps.runSteady));
            d_ckVaryDensity.setSelected(dm.get(SimParamsProps.varyDensity));
            maxField.setValue(dm.get(SimParamsProps.maxIteration));
		}
		
		@Override
		public void store(RestorableProperties dm) {
            dm.set(SimParamsProps.runSteady, d_ckRunSteady.isSelected());
            dm.set(SimParamsProps.varyDensity, d_ckVaryDensity.isSelected());
            dm.set(SimParamsProps.maxIteration, maxField.getValue());
		}
    }
}
