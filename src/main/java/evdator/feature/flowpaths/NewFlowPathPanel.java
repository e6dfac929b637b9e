/*
 * A Swing editor for a FlowPathBuilder that shows one flow path's properties and writes the user's
 * edits back. The constructor creates the controls and lays them out in top-level sections, and
 * finalizeSections adds those sections with a separator between each pair. updateFromProps first
 * reloads the element and wind-profile choices from the loaded project, then copies every property
 * into its control. updateToProps copies the editable values back inside a pause/resume pair. The
 * builder's Mode decides whether one coordinate column or start/end pairs are shown. The direction
 * is held only as the arrow text on a button.
 */
package evdator.feature.flowpaths;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Objects;

import javax.vecmath.Point3d;

import net.miginfocom.swing.MigLayout;

import org.jscience.physics.units.SI;

import thunderheadeng.gui.HTMLBtn;
import thunderheadeng.gui.LinkStatus;
import thunderheadeng.gui.colorscheme.ColorButton;
import thunderheadeng.gui.guiButtonGroup;
import thunderheadeng.gui.guiCheckBox;
import thunderheadeng.gui.guiComboBox;
import thunderheadeng.gui.guiDoubleField;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.gui.guiPanel;
import thunderheadeng.gui.guiRadioButton;
import thunderheadeng.gui.guiTextField;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.theUtil;

import evdator.Intl;
import evdator.EvdatorApp;
import evdator.data.EvdatorData;
import evdator.data.schematics.geom.ISchematicRoom;
import evdator.feature.tags.TagsField;
import evdator.feature.windprofiles.WindProfile;
import evdator.feature.windprofiles.WindProfileFeature;
import evdator.feature.windprofiles.WindProfileRoot;
import evdator.gui.APropEditPanel;
import evdator.gui.MerlinUDF;
import evdator.gui.guiUtil;
import evdator.unitsystem.UnitSystem;

/**
 * Editor panel whose generic type is the property holder it reads from and writes to.
 */
public class NewFlowPathPanel
    extends
    APropEditPanel<FlowPathBuilder>
{
	private static final long serialVersionUID = 1L;

    private final guiTextField d_name;
    private final ColorButton d_color;
    private final guiComboBox<FlowElement> d_flowElement;
    private final guiComboBox<WindProfile> d_windProfile;
    /**
     * Coordinate fields are display-only; their values are set from START_LOCATION and
     * END_LOCATION but never written back.
     */
    private final MerlinUDF d_startLocationX, d_startLocationY, d_startLocationZ;
    private final MerlinUDF d_endLocationX, d_endLocationY, d_endLocationZ;
    private final MerlinUDF d_elevation, d_windPressure, d_azimuth;
    private final HTMLBtn d_startZone, d_direction, d_endZone;
    private final guiDoubleField d_multiplier;
    private final guiRadioButton d_constantWindPressure, d_variableWindPressure;
    private final guiCheckBox d_overwriteColor;
    private final TagsField d_tags;
    /**
     * Fixed at construction; buildEditorPanel reads it through isOnePoint to choose the coordinate
     * layout.
     */
    private final FlowPathBuilder.Mode d_mode;

    /**
     * Top-level sections in the order they are created, each later passed to addSection; nested
     * panels are not stored here.
     */
    private final ArrayList<guiPanel> d_sections = new ArrayList<guiPanel>();

    /**
     * HTML entity text for the direction button; parseDirection treats the button's text as true
     * exactly when it contains RIGHT_ARROW.
     */
    private static final String RIGHT_ARROW = "&rarr;";
    private static final String LEFT_ARROW = "&larr;";

    /////////////////////////////////////////////////////

	public NewFlowPathPanel(FlowPathBuilder.Mode mode)
	{
		// Passes the base class the FlowPath and FlowPathBuilder property keys this editor is
		// built with.
		super(
		    FlowPath.NAME,
		    FlowPath.FLOW_ELEMENT,
		    FlowPath.OVERWRITE_COLOR,
		    FlowPath.COLOR,
		    FlowPath.OVERWRITE_MULTIPLIER,
		    FlowPath.CONSTANT_WIND_PRESSURE,
		    FlowPath.WIND_PRESSURE,
		    FlowPath.WIND_PROFILE,
		    FlowPath.AZIMUTH,
		    FlowPath.START_ZONE,
		    FlowPath.END_ZONE,
		    FlowPath.DIRECTION,
		    FlowPath.START_LOCATION,
		    FlowPath.END_LOCATION,
                    FlowPath.TAGS,
                    FlowPathBuilder.OVERWRITE_ELEVATION,
		    FlowPathBuilder.RELATIVE_ELEVATION
		);
		// Must be assigned before buildEditorPanel runs, because isOnePoint reads it to pick the
		// coordinate layout.
		d_mode = mode;

		d_name = initValueField(new guiTextField());
		d_color = guiUtil.newColorButton();
		// A colour change writes COLOR into props straight away, without waiting for a full
		// updateToProps.
		d_color.addObserver((o,arg)->{
		    props().set(FlowPath.COLOR, d_color.getColor());
		});

		d_flowElement = initComboBox(new guiComboBox<FlowElement>());
		d_windProfile = initComboBox(new guiComboBox<WindProfile>());
		d_startLocationX = initValueField(new MerlinUDF(UnitSystem.LENGTH));
		d_startLocationY = initValueField(new MerlinUDF(UnitSystem.LENGTH));
		d_startLocationZ = initValueField(new MerlinUDF(UnitSystem.LENGTH));
		d_endLocationX = initValueField(new MerlinUDF(UnitSystem.LENGTH));
		d_endLocationY = initValueField(new MerlinUDF(UnitSystem.LENGTH));
		d_endLocationZ = initValueField(new MerlinUDF(UnitSystem.LENGTH));
		d_elevation = initValueField(new MerlinUDF(UnitSystem.LENGTH));
		d_windPressure = initValueField(new MerlinUDF(UnitSystem.PRESSURE));
		d_azimuth = initValueField(new MerlinUDF(UnitSystem.ANGLE));
		d_startZone = new HTMLBtn("");
		d_direction = new HTMLBtn(RIGHT_ARROW);
		d_endZone = new HTMLBtn("");
		d_multiplier = initValueField(new guiDoubleField());
		d_constantWindPressure = initButton(new guiRadioButton(Intl.intl("Constant:")));
		d_variableWindPressure = initButton(new guiRadioButton(Intl.intl("Variable:")));
		d_overwriteColor = initButton(new guiCheckBox(Intl.intl("Color:")));
		// Each click flips the direction and then writes all fields. For example, text "&rarr;"
		// makes parseDirection return true, formatDirection(false) sets "&larr;", and DIRECTION
		// becomes false.
		d_direction.addActionListener((e)->{
		    formatDirection(!parseDirection());
		    updateToProps(props());
		});
		d_tags = initValueField(new TagsField(false, new LinkedHashSet<>()));
		// Committing a tag edit pushes every editable field, not only TAGS, into props.
		d_tags.addValueCommitListener((e)->updateToProps(props()));

		// Grouping makes the two wind-pressure choices mutually exclusive, so
		// CONSTANT_WIND_PRESSURE false means the variable profile is chosen.
		new guiButtonGroup(d_constantWindPressure, d_variableWindPressure);

		LinkStatus.link(d_constantWindPressure, d_windPressure);
		LinkStatus.link(d_variableWindPressure, d_windProfile);
		LinkStatus.link(d_overwriteColor, d_color);

		d_name.setToolTipText(Intl.intl("Name"));
		// Azimuth and the coordinates are computed values shown for reference; updateToProps does
		// not read them.
		d_azimuth.setEditable(false);
		d_startLocationX.setEditable(false);
		d_startLocationY.setEditable(false);
		d_startLocationZ.setEditable(false);
		d_endLocationX.setEditable(false);
		d_endLocationY.setEditable(false);
		d_endLocationZ.setEditable(false);

		buildEditorPanel();
		finalizeSections();
	}

    /**
     * Each newSection(d_sections) call starts a top-level section in display order; newSection()
     * with no argument makes a nested panel that only its parent holds.
     */
    private void buildEditorPanel()
    {
        // Name
        guiPanel nameSect = newSection(d_sections);
        nameSect.add(d_name, "width 135px");

        // Element and Color
        guiPanel propertiesSect = newSection(d_sections);
        guiLabel propertiesTitle = new guiLabel(Intl.intl("Properties"));
        propertiesTitle.setFont(propertiesTitle.getFont().deriveFont(Font.BOLD));
        propertiesSect.add(propertiesTitle, "wrap");
        propertiesSect.add(new guiLabel(Intl.intl("Element:")), "aligny center");
        propertiesSect.add(d_flowElement, "wmax 180px, wrap");
        propertiesSect.add(d_overwriteColor, "aligny center");
        propertiesSect.add(d_color, "width 75px");

        // Wind Pressure
        guiPanel windSect = newSection(d_sections);
        guiLabel windPressureTitle = new guiLabel(Intl.intl("Wind Pressure"));
        windPressureTitle.setFont(windPressureTitle.getFont().deriveFont(Font.BOLD));
        windSect.add(windPressureTitle, "wrap");
        guiPanel windPressureSect = newSection();
        windPressureSect.add(d_constantWindPressure);
        windPressureSect.add(d_windPressure, "wrap");
        windPressureSect.add(d_variableWindPressure);
        windPressureSect.add(d_windProfile, "growx");
        windSect.add(windPressureSect, "gapbefore 20px");

        // Airflow Path Direction
        guiPanel directionSect = newSection(d_sections);
        guiLabel flowDirectionTitle = new guiLabel(Intl.intl("Flow Direction"));
        flowDirectionTitle.setFont(flowDirectionTitle.getFont().deriveFont(Font.BOLD));
        directionSect.add(flowDirectionTitle, "wrap");
        guiPanel flowDirectionSect = newSection();
        flowDirectionSect.add(new guiLabel(Intl.intl("Azimuth:")));
        flowDirectionSect.add(d_azimuth, "wrap");
        flowDirectionSect.add(new guiLabel(Intl.intl("Zones:")));
        guiPanel zonesSect = newSection();
        zonesSect.add(d_startZone);
        zonesSect.add(d_direction);
        zonesSect.add(d_endZone);
        flowDirectionSect.add(zonesSect);
        directionSect.add(flowDirectionSect, "gapbefore 20px");

        // User-Definable Tagging
        guiPanel tagsSect = newSection(d_sections);
        guiLabel tagsSectTitle = new guiLabel(Intl.intl("Tags"));
        tagsSectTitle.setFont(flowDirectionTitle.getFont().deriveFont(Font.BOLD));
        tagsSect.add(tagsSectTitle,"wrap");
        guiPanel tagsBody = newSection();
        tagsBody.add(tagsSectTitle, "wrap");
        tagsBody.add(new guiLabel(Intl.intl("Tags:")), "gapleft 20px");
        tagsBody.add(d_tags, "wrap");
        tagsSect.add(tagsBody);

        // Start and End Coordinates
        guiPanel coordsSect = newSection(d_sections);
        // One-point mode shows a single X/Y/Z column from the start location; the end-location
        // fields still exist but are not placed. Two-point mode puts each start coordinate beside
        // its end coordinate on one row.
        if(isOnePoint())
        {
            coordsSect.add(new guiLabel(Intl.intl("X:")));
            coordsSect.add(d_startLocationX, "wrap");
            coordsSect.add(new guiLabel(Intl.intl("Y:")));
            coordsSect.add(d_startLocationY, "wrap");
            coordsSect.add(new guiLabel(Intl.intl("Z:")));
            coordsSect.add(d_startLocationZ, "wrap");
        }
        else
        {
            coordsSect.add(new guiLabel(Intl.intl("X1:")));
            coordsSect.add(d_startLocationX);
            coordsSect.add(new guiLabel(Intl.intl("X2:")));
            coordsSect.add(d_endLocationX, "wrap");

            coordsSect.add(new guiLabel(Intl.intl("Y1:")));
            coordsSect.add(d_startLocationY);
            coordsSect.add(new guiLabel(Intl.intl("Y2:")));
            coordsSect.add(d_endLocationY, "wrap");

            coordsSect.add(new guiLabel(Intl.intl("Z1:")));
            coordsSect.add(d_startLocationZ);
            coordsSect.add(new guiLabel(Intl.intl("Z2:")));
            coordsSect.add(d_endLocationZ, "wrap");
        }
    }

    // Set the direction button
    private void formatDirection(boolean dir)
    {
        // true shows the right arrow and false the left arrow; parseDirection reverses this
        // mapping.
        d_direction.setText(dir ? RIGHT_ARROW : LEFT_ARROW);
    }

    // Get the direction from the direction button
    private boolean parseDirection()
    {
        // The boolean is recovered from the button's HTML text, so the text format and this check
        // must stay in step.
        return d_direction.getText().contains(RIGHT_ARROW);
    }

    private void finalizeSections()
    {
        // A separator goes only between sections. With 5 sections, i runs from 0 to 4, a separator
        // follows i = 0 to 3, and 4 separators result.
        int i=0;
        for(guiPanel section : d_sections)
        {
            addSection(section);
            if(i<d_sections.size()-1)
                addSeparator();
            i++;
        }
    }

    private guiPanel newSection()
    { return new guiPanel(new MigLayout("insets 0, align center")); }

    private guiPanel newSection(ArrayList<guiPanel> sections)
    {
        guiPanel panel = newSection();
        sections.add(panel);
        return panel;
    }

    public boolean isOnePoint()
    { return d_mode == FlowPathBuilder.Mode.ONE_POINT; }

    /**
     * Update the element list from the current project.
     */
    private void updateElements()
    {
        // Throws NullPointerException when no project data is loaded, so this must run only while
        // a project is open.
        EvdatorData md = Objects.requireNonNull(EvdatorApp.getAppData());
        FlowElementRoot root = ((FlowElementRoot)md.getComponentData(FlowElementData.GUID));
        Collection<FlowElement> elements = root.flatten(FlowElement.class);

        // The items are replaced only when theUtil finds them unequal, so repeated refreshes leave
        // an unchanged combo box as it is.
        if ( theUtil.surrogateListsEqual(d_flowElement.getAllItems(), elements) )
            return;
        d_flowElement.setItems(elements);
    }

    private void updateWindProfiles()
    {
        EvdatorData md = Objects.requireNonNull(EvdatorApp.getAppData());
        WindProfileRoot root = ((WindProfileRoot)md.getComponentData(WindProfileFeature.GUID));
        Collection<WindProfile> profiles = root.getMembers(WindProfile.class);

        // Same refresh rule as updateElements, but the profiles are compared with setsEqual and
        // taken from the root's direct members.
        if ( theUtil.setsEqual(d_windProfile.getAllItems(), profiles) )
            return;
        d_windProfile.setItems(profiles);
    }

    /////////////////////////////////////////////////////

	@Override
	protected void updateFromProps(FlowPathBuilder props)
	{
	    // The choice lists are refreshed before selections are set, so the chosen element and
	    // profile can be found among the items.
	    updateElements();
	    updateWindProfiles();

        d_name.setText(props.get(FlowPath.NAME));
        d_flowElement.setSelectedItem(props.get(FlowPath.FLOW_ELEMENT));
        d_overwriteColor.setSelected(props.get(FlowPath.OVERWRITE_COLOR));
        d_color.setColor(props.get(FlowPath.COLOR));
        d_constantWindPressure.setSelected(props.get(FlowPath.CONSTANT_WIND_PRESSURE));
        d_windPressure.setValue(props.get(FlowPath.WIND_PRESSURE));
        d_windProfile.setSelectedItem(props.get(FlowPath.WIND_PROFILE));
        d_azimuth.setValue(props.get(FlowPath.AZIMUTH));
        // Both zones are dereferenced without a check, so props must hold a non-null START_ZONE
        // and END_ZONE here.
        ISchematicRoom startRoom = props.get(FlowPath.START_ZONE);
        ISchematicRoom endRoom = props.get(FlowPath.END_ZONE);
        d_startZone.setText(startRoom.getName());
        d_endZone.setText(endRoom.getName());
        d_tags.setTypedValue(props.get(FlowPath.TAGS));

        // Stored coordinates are plain numbers treated as metres; wrapping them in UnitDouble lets
        // the field show them in the active length unit.
        d_startLocationX.setValue(new UnitDouble(props.get(FlowPath.START_LOCATION).x, SI.METER));
        d_startLocationY.setValue(new UnitDouble(props.get(FlowPath.START_LOCATION).y, SI.METER));
        d_startLocationZ.setValue(new UnitDouble(props.get(FlowPath.START_LOCATION).z, SI.METER));
        d_endLocationX.setValue(new UnitDouble(props.get(FlowPath.END_LOCATION).x, SI.METER));
        d_endLocationY.setValue(new UnitDouble(props.get(FlowPath.END_LOCATION).y, SI.METER));
        d_endLocationZ.setValue(new UnitDouble(props.get(FlowPath.END_LOCATION).z, SI.METER));
        // The stored boolean is turned back into the arrow text that parseDirection reads on the
        // next write.
        formatDirection(props.get(FlowPath.DIRECTION));
	}

	@Override
	protected void updateToProps(FlowPathBuilder props)
	{
	    // Every write below sits between pause and resume; any new property set should be placed
	    // inside the pair.
	    props.pause();
	    props.set(FlowPath.NAME, d_name.getValue());
	    props.set(FlowPath.FLOW_ELEMENT, d_flowElement.getSelectedItem());
	    props.set(FlowPath.OVERWRITE_COLOR, d_overwriteColor.isSelected());
	    props.set(FlowPath.COLOR, d_color.getColor());
	    props.set(FlowPath.CONSTANT_WIND_PRESSURE, d_constantWindPressure.isSelected());
	    // The value is written whichever wind-pressure option is chosen; CONSTANT_WIND_PRESSURE
	    // records which of the two applies.
	    props.set(FlowPath.WIND_PRESSURE, d_windPressure.getValue());
	    props.set(FlowPath.WIND_PROFILE, d_windProfile.getSelectedItem());
	    // Direction comes from the arrow text, which is the only place the panel keeps it.
	    props.set(FlowPath.DIRECTION, parseDirection());
	    props.set(FlowPath.TAGS, d_tags.getValue());
	    props.resume();
	}

}
