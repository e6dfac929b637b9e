/*
 * Modal OK/Cancel dialog for editing weather and wind settings held in a RestorableProperties
 * object, split across two tabbed panels. The constructor builds the panels and adds each as a
 * tab. Callers then call load to copy stored properties into the fields and, once the user
 * confirms, call store to write the edited values back. Each panel reads and writes its own
 * WeatherProps keys, and the dialog forwards both calls to every panel in tab order. The wind
 * panel derives a read-only wind speed modifier from three of its inputs when the panel loads and
 * when one of those inputs fires an action event.
 */
package evdator.feature.weather;

import static evdator.Intl.intl;

import java.awt.BorderLayout;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;

import org.jscience.physics.units.SI;

import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.ValueField;
import thunderheadeng.gui.ValueFields;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiDoubleField;
import thunderheadeng.gui.guiPanel;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.DoubleVR;

import evdator.data.RestorableProperties;
import evdator.unitsystem.UnitSystem;

public class EditWeatherDlg extends guiDialog
{
    private static final long serialVersionUID = 1L;
    /**
     * Keyed by the localized tab title. Insertion order fixes the tab order and also the order in
     * which panels load and store. A second panel added under an equal title would replace the
     * first.
     */
    private Map<String, EditorPanel> d_tabs = new  LinkedHashMap<>();

    /** Abstract class for editor panels to provide function to load and store data */
    private static abstract class EditorPanel extends guiPanel
    {
        private static final long serialVersionUID = 1L;

        /**
         * Copies this panel's WeatherProps values from the given properties into its fields.
         */
        public abstract void load(RestorableProperties dm);
        /**
         * Writes this panel's field values back under the same WeatherProps keys.
         */
        public abstract void store(RestorableProperties dm);
    }

    /**
     * Create dialog.
     * @param owner
     *   Parent frame for this dialog.
     * @param usys
     *   The unit system toolkit.
     */
    public EditWeatherDlg(JFrame owner, UnitSystem usys)
    {
        super(owner, intl("Weather and Wind"), OK | CANCEL);
        // The Weather panel is registered before the Wind panel, so it becomes the first tab.
        d_tabs.put(intl("Weather"), new WeatherEditor(usys));
        d_tabs.put(intl("Wind"), new WindEditor(usys));
        
        JTabbedPane jtp = new JTabbedPane();
        for (Map.Entry<String, EditorPanel> entry : d_tabs.entrySet())
            jtp.addTab(entry.getKey(), entry.getValue());
        
        // The tabs sit in the centre of a BorderLayout, so they take all the space the dialog pane
        // gives them.
        guiPanel dlgPanel = getDialogPane();
        dlgPanel.setLayout(new BorderLayout());
        dlgPanel.add(jtp, BorderLayout.CENTER);
        
    }
    
    public void load(RestorableProperties dm)
    {
        for (Map.Entry<String, EditorPanel> entry : d_tabs.entrySet())
            entry.getValue().load(dm);
        // Setting values can mark the dialog changed; ListValueEditor.setValue, for one, flags any
        // Modifiable ancestor. Clearing the flag after every panel has loaded makes freshly loaded
        // data count as unmodified.
        this.setModified(false);
    }
    
    public void store(RestorableProperties dm)
    {
        // Every panel is written back, whichever tab was edited, and the modified flag is left as
        // it is.
        for (Map.Entry<String, EditorPanel> entry : d_tabs.entrySet())
            entry.getValue().store(dm);
    }

    /** Editor panel for wind data */
    private static class WindEditor extends EditorPanel
    {
        private static final long serialVersionUID = 1L;
        private ValueField<UnitDouble> relativeNorthDegree;
        private ValueField<UnitDouble> roofWallHeight;
        private ValueField<Double> localTerrainConst;
        private ValueField<Double> velocityProfileExpo;
        private guiDoubleField windSpeedModifier;

        public WindEditor(UnitSystem usys)
        {
            // Relative north is stored but is not part of the modifier formula, so no listener is
            // attached to it.
            relativeNorthDegree = ValueFields.udFld(0.0, DoubleVR.UNBOUNDED, usys.getAngle());
            // The default is 10 m expressed in the active length unit, which is the reference
            // height where the formula's height ratio equals 1.
            roofWallHeight = ValueFields.udFld(UnitDouble.convert(10, SI.METER, usys.getLength()), DoubleVR.UNBOUNDED, usys.getLength());
            localTerrainConst = ValueFields.doubleFld(0.6);
            velocityProfileExpo = ValueFields.doubleFld(0.28);
            windSpeedModifier = new guiDoubleField(0.0);
            // The modifier is never typed in; updateWindSpeedMod is the only code here that sets
            // it after loading.
            windSpeedModifier.setEditable(false);

            GridBagHelper gb = new GridBagHelper(this, true);
            gb.addTitle(intl("Wind Speed Modifier Calculation Data"));
            gb.addRowSpace(8);
            gb.addRow(intl("Relative North:"), relativeNorthDegree);
            gb.addRow(intl("Roof or Wall Height:"), roofWallHeight);
            gb.addRow(intl("Local Terrain Constant:"), localTerrainConst);
            gb.addRow(intl("Velocity Profile Exponent:"), velocityProfileExpo);
            gb.addRow(intl("Wind Speed Modifier:"), windSpeedModifier);
            gb.finalizeRows();

            // Each of the three formula inputs recomputes the modifier when it fires an action
            // event.
            roofWallHeight.addActionListener(e -> updateWindSpeedMod());
            localTerrainConst.addActionListener(e -> updateWindSpeedMod());
            velocityProfileExpo.addActionListener(e -> updateWindSpeedMod());
        }
        
        private void updateWindSpeedMod()
        {
            // Computes C² · (h / 10 m)^(2a), where C is the terrain constant, h is the height
            // converted to metres and a is the exponent. Converting to metres keeps the result
            // independent of the display unit. With the defaults C = 0.6, h = 10 m and a = 0.28,
            // the ratio is 1 and the modifier is 0.36. At h = 20 m it becomes 0.36 · 2^0.56 ≈
            // 0.53.
            double newmod = Math.pow(localTerrainConst.getValue(), 2.0) * 
                    Math.pow(roofWallHeight.getValue().get(SI.METER)/10.0,
                            2.0*velocityProfileExpo.getValue());
            windSpeedModifier.setValue(newmod);
        }

        @Override
        public void load(RestorableProperties dm)
        {
            relativeNorthDegree.setValue(dm.get(WeatherProps.relativeNorthDegree));
            roofWallHeight.setValue(dm.get(WeatherProps.roofWallHeight));
            localTerrainConst.setValue(dm.get(WeatherProps.localTerrainConst));
            velocityProfileExpo.setValue(dm.get(WeatherProps.velocityProfileExpo));
            // The stored modifier is set here but then overwritten by the recomputation below, so
            // the displayed value always follows the loaded inputs.
            windSpeedModifier.setValue(dm.get(WeatherProps.windSpeedModifier));
            updateWindSpeedMod();
        }

        @Override
        public void store(RestorableProperties dm)
        {
            dm.set(WeatherProps.relativeNorthDegree, relativeNorthDegree.getValue());
            dm.set(WeatherProps.roofWallHeight, roofWallHeight.getValue());
            dm.set(WeatherProps.localTerrainConst, localTerrainConst.getValue());
            dm.set(WeatherProps.velocityProfileExpo, velocityProfileExpo.getValue());
            // The value written is the one last computed from the fields.
            dm.set(WeatherProps.windSpeedModifier, windSpeedModifier.getValue());
        }
        
    }
    
    /** Editor panel for weather data */
    private static class WeatherEditor extends EditorPanel
    {
        private static final long serialVersionUID = 1L;
        
        /**
         * Temperature and wind direction hold lists of values, one per scenario, edited in
         * ListValueEditor's popup.
         */
        private final ListValueEditor ambientTemp;
        private final ListValueEditor windDirection;
        private ValueField<UnitDouble> absPressure;
        private guiDoubleField relativeHumidity;
        private guiDoubleField humidityRatio;
        private guiDoubleField massFraction;
        private ValueField<UnitDouble> windSpeed;
        
        public WeatherEditor(UnitSystem usys)
        {
            ambientTemp =new ListValueEditor(intl("Ambient Temperature"), usys.getTemperature());
            absPressure = ValueFields.udFld(101325, DoubleVR.UNBOUNDED, usys.getPressure());
            relativeHumidity = new guiDoubleField(0.0);
            humidityRatio = new guiDoubleField(0.0);
            massFraction = new guiDoubleField(0.0);
            // Humidity ratio and mass fraction are display-only.
            humidityRatio.setEditable(false);
            massFraction.setEditable(false);
            windDirection =new ListValueEditor(intl("Wind Direction"), usys.getAngle());
            windSpeed = ValueFields.udFld(0.0, DoubleVR.UNBOUNDED, usys.getVelocity());
            
            GridBagHelper gb = new GridBagHelper(this, true);
            gb.addTitle(intl("Steady State Weather Data"));
            gb.addRowSpace(8);
            // ListValueEditor supplies a read-only summary field and an edit link, placed together
            // on one row.
            gb.addRow(intl("Ambient Temperature:"), ambientTemp.field, ambientTemp.linkButton);
            gb.addRow(intl("Absolute Pressure:"), absPressure);
            gb.addRow(intl("Relative Humidity:"), relativeHumidity, intl("RH"));
            gb.addRow(intl("Humidity Ratio:"), humidityRatio, intl("g(w)/kg (dry)"));
            gb.addRow(intl("Mass Fraction (H2O):"), massFraction, intl("kg(w)/kg (air)"));
            gb.addRow(intl("Wind Speed:"), windSpeed);
            gb.addRow(intl("Wind Direction:"), windDirection.field, windDirection.linkButton);
            gb.finalizeRows();
        }
        
        @Override
        public void load(RestorableProperties dm)
        {
            // This replaces the list and sets the modified flag on a Modifiable ancestor, if there
            // is one.
            ambientTemp.setValue(dm.get(WeatherProps.ambientTemp));
            absPressure.setValue(dm.get(WeatherProps.absPressure));
            relativeHumidity.setValue(dm.get(WeatherProps.relativeHumidity));
            humidityRatio.setValue(dm.get(WeatherProps.humidityRatio));
            massFraction.setValue(dm.get(WeatherProps.massFraction));
            windSpeed.setValue(dm.get(WeatherProps.windSpeed));
            windDirection.setValue(dm.get(WeatherProps.windDirection));
        }

        @Override
        public void store(RestorableProperties dm)
        {
            // Only the editable values are written; humidity ratio and mass fraction are loaded
            // for display but not stored here.
            dm.set(WeatherProps.ambientTemp, ambientTemp.getValue());
            dm.set(WeatherProps.absPressure, absPressure.getValue());
            dm.set(WeatherProps.relativeHumidity, relativeHumidity.getValue());
            dm.set(WeatherProps.windSpeed, windSpeed.getValue());
            dm.set(WeatherProps.windDirection, windDirection.getValue());
        }
    }
    
}
