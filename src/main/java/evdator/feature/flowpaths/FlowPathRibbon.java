/*
 * Builds the selection-editor ribbon for flow paths: five sections whose controls are bound to
 * flow-path properties through property connections, plus connection classes for a zone button, a
 * tags field, a boolean radio pair, a direction toggle and a panel-enabling rule. getSections
 * creates the sections on its first call, then on every call refills the flow-element and
 * wind-profile combo boxes from app data. A change of flow element runs one shared handler,
 * whether it comes from the combo box, a reload of section 1 or a refilled element list. That
 * handler relabels the leakage-area rows and shows the element's base area.
 */
package evdator.feature.flowpaths;

import static evdator.feature.comps.SelectionRibbonHelper.boolConn;
import static evdator.feature.comps.SelectionRibbonHelper.comboConn;
import static evdator.feature.comps.SelectionRibbonHelper.getPropConnListener;
import static evdator.feature.comps.SelectionRibbonHelper.udConn;
import static evdator.mv.gui.SelectionEditorPanel.setPropRecursive;

import java.awt.Font;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.ButtonGroup;
import javax.swing.KeyStroke;

import net.miginfocom.swing.MigLayout;

import org.jscience.physics.units.Unit;

import thunderheadeng.gui.HTMLBtn;
import thunderheadeng.gui.LinkStatus;
import thunderheadeng.gui.colorscheme.ColorButton;
import thunderheadeng.gui.guiButtonGroup;
import thunderheadeng.gui.guiComboBox;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.gui.guiMultiStateCheckBox;
import thunderheadeng.gui.guiPanel;
import thunderheadeng.gui.guiRadioButton;
import thunderheadeng.gui.guiValueField;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.theUtil;

import evdator.Intl;
import evdator.EvdatorApp;
import evdator.actions.AMerlinOp;
import evdator.actions.CompElementActions.DefProp;
import evdator.actions.CompElementActions.IObjectProp;
import evdator.actions.MerlinOpImpl;
import evdator.actions.UIHook;
import evdator.data.ICompElement;
import evdator.data.EvdatorData;
import evdator.data.schematics.geom.ISchematicRoom;
import evdator.data.schematics.geom.SchematicRoom;
import evdator.feature.comps.ISelectionRibbon;
import evdator.feature.tags.Tag;
import evdator.feature.tags.TagsField;
import evdator.feature.windprofiles.WindProfile;
import evdator.feature.windprofiles.WindProfileFeature;
import evdator.feature.windprofiles.WindProfileRoot;
import evdator.gui.MerlinUDF;
import evdator.gui.UnitUpdator;
import evdator.gui.guiUtil;
import evdator.mv.gui.PropConnections.AMultiPropConnection;
import evdator.mv.gui.PropConnections.ASinglePropConnection;
import evdator.mv.gui.PropConnections.ColorConn;
import evdator.mv.gui.PropConnections.UDPropConnection;
import evdator.mv.gui.SelectionEditorPanel.EditorPanel;
import evdator.unitsystem.UnitSystem;
import evdator.util.MerlinUtil;

/**
 * Controls that must be refilled later are kept in fields. updateElements and updateWindProfiles
 * assume createSections has already assigned them, which getSections ensures.
 */
public class FlowPathRibbon implements ISelectionRibbon {

    // === GUI ===
    private guiComboBox<FlowElement> d_flowElementComboBox;

    // === Pressure-Related Fields ===
    private guiComboBox<WindProfile> d_windProfileComboBox;

    // === Sections ===
    private final List<EditorPanel> d_sections = new ArrayList<>();

    // === Additional objects ===
    private final List<Consumer<FlowElement>> d_onUpdateElements = new ArrayList<>();

    /**
     * Set in createSections, where it is bound to FlowPath.COLOR and linked to the color override
     * checkbox.
     */
    private ColorButton d_color;

    /**
     * Only controls handed to addConnection are read from and written to the selection; controls
     * placed with add() are layout only. Runs once, guarded by the empty check in getSections; a
     * second call would append a duplicate set of sections to d_sections.
     */
    private void createSections() {
        // controls and their property connections
        var elementConn = comboConn(FlowPath.FLOW_ELEMENT);
        // Stored in a field because updateElements refills it and the flow-element handler reads
        // its selected item.
        d_flowElementComboBox = elementConn.getControl();

        // Both zone buttons start blank; ZonePropConn writes the zone name into them each time the
        // selection is loaded.
        var zone1Button = new HTMLBtn("");
        var zone1Conn = new ZonePropConn(FlowPath.START_ZONE, zone1Button);

        var zone2Button = new HTMLBtn("");
        var zone2Conn = new ZonePropConn(FlowPath.END_ZONE, zone2Button);

        // The left arrow is only initial text; DirectionPropConn replaces it on every load and
        // every click.
        var directionButton = new HTMLBtn("&larr;");
        var directionConn = new DirectionPropConn(FlowPath.DIRECTION, directionButton);

        var overwriteMultConn = boolConn(FlowPath.OVERWRITE_MULTIPLIER, Intl.intl("Multiplier:"));
        guiMultiStateCheckBox overwriteMultCheck = overwriteMultConn.getControl();

        var multiplierConn = multiplierConn();
        MerlinUDF multiplierField = (MerlinUDF) multiplierConn.getControl();

        // The base area row is not bound to any property and is read-only. Only the flow-element
        // handler sets its label text, display unit and value.
        guiLabel baseAreaLabel = new guiLabel("");
        MerlinUDF baseAreaValue = new MerlinUDF(Unit.ONE);
        UnitUpdator.addComp(baseAreaValue);
        baseAreaValue.setEditable(false);

        guiRadioButton constantWindPressureRadio = new guiRadioButton(Intl.intl("Constant:"));
        var windPressureConn = udConn(FlowPath.WIND_PRESSURE, UnitSystem.PRESSURE);
        MerlinUDF windPressureField = (MerlinUDF) windPressureConn.getControl();

        guiRadioButton variableWindPressureRadio = new guiRadioButton(Intl.intl("Variable:"));
        var windProfileConn = comboConn(FlowPath.WIND_PROFILE);
        d_windProfileComboBox = windProfileConn.getControl();

        var relHtConn = udConn(FlowPath.RELATIVE_ELEVATION, UnitSystem.LENGTH);

        // The group object is not stored. BoolRadioPropConn reaches it later through the button
        // model so it can clear both radios when the selection holds mixed values.
        new guiButtonGroup(constantWindPressureRadio, variableWindPressureRadio);
        // Each link pairs a checkbox or radio button with the value control beside it.
        LinkStatus.link(overwriteMultCheck, multiplierField);
        LinkStatus.link(constantWindPressureRadio, windPressureField);
        LinkStatus.link(variableWindPressureRadio, d_windProfileComboBox);

        d_color = guiUtil.newColorButton();
        var colorConn = new ColorConn(d_color, FlowPath.COLOR);
        var overwriteColorConn = boolConn(FlowPath.OVERWRITE_COLOR, Intl.intl("Color:"));
        guiMultiStateCheckBox overwriteColorCheck = overwriteColorConn.getControl();
        LinkStatus.link(overwriteColorCheck, d_color);

        // [section 1 : basic element properties
        var section1 = newSection(d_sections);
        // Section 1 owns the element and color connections, and later also the listener that
        // reruns the flow-element handler whenever this section reloads.
        section1.addConnection(elementConn);
        section1.addConnection(colorConn);
        section1.addConnection(overwriteColorConn);

        section1.add(createTitleLabel(Intl.intl("Properties")), "wrap");

        var flowCalcSect = newSection();
        flowCalcSect.add(new guiLabel(Intl.intl("Element:")));
        // The width cap keeps a long element name from widening the whole ribbon.
        flowCalcSect.add(d_flowElementComboBox, "wmax 180px, wrap");
        flowCalcSect.add(overwriteColorCheck);
        flowCalcSect.add(d_color, "wrap");
        // The inner panel is indented under the bold title; later sections use the same gap.
        section1.add(flowCalcSect, "gapbefore 20px");
        // :]

        // [section 2 : leakage area
        var section2 = newSection(d_sections);
        section2.addConnection(overwriteMultConn);
        section2.addConnection(multiplierConn);

        section2.add(createTitleLabel(Intl.intl("Leakage Area")), "wrap");

        var leakageAreaSect = newSection();
        leakageAreaSect.add(baseAreaLabel);
        leakageAreaSect.add(baseAreaValue, "wrap");
        leakageAreaSect.add(overwriteMultCheck);
        leakageAreaSect.add(multiplierField);
        section2.add(leakageAreaSect, "gapbefore 20px");
        // :]

        // [section 3 : wind pressure
        var section3 = newSection(d_sections);
        // The props collection is built from the two zone properties. WindPanelPropConn reads both
        // of them and enables or disables the whole of section 3, but never writes either one.
        section3.addConnection(new WindPanelPropConn(Arrays.asList(
                new DefProp<>(FlowPath.START_ZONE),
                new DefProp<>(FlowPath.END_ZONE)), section3));
        // Two connections share the CONSTANT_WIND_PRESSURE property, one per radio button:
        // "Constant:" stands for true and "Variable:" for false. Only the selected button writes,
        // so a click produces one write.
        section3.addConnection(new BoolRadioPropConn(FlowPath.CONSTANT_WIND_PRESSURE, constantWindPressureRadio, true));
        section3.addConnection(new BoolRadioPropConn(FlowPath.CONSTANT_WIND_PRESSURE, variableWindPressureRadio, false));
        section3.addConnection(windPressureConn);
        section3.addConnection(windProfileConn);

        var windPressureTitle = new guiLabel(Intl.intl("Wind Pressure"));
        windPressureTitle.setFont(windPressureTitle.getFont().deriveFont(Font.BOLD));
        var windPressureSect = newSection();
        section3.add(createTitleLabel(Intl.intl("Wind Pressure")), "wrap");
        windPressureSect.add(constantWindPressureRadio);
        windPressureSect.add(windPressureField, "wrap");
        windPressureSect.add(variableWindPressureRadio);
        windPressureSect.add(d_windProfileComboBox, "growx");

        section3.add(windPressureSect, "gapbefore 20px");
        // :]

        // [section 4 : geometry
        var section4 = newSection(d_sections);
        section4.addConnection(relHtConn);
        section4.addConnection(zone1Conn);
        section4.addConnection(zone2Conn);
        section4.addConnection(directionConn);

        var relElevLabel = new guiLabel(Intl.intl("Rel. Height:"));
        relElevLabel.setToolTipText(Intl.intl("Elevation relative to floor level."));

        var directionLabel = new guiLabel(Intl.intl("Direction:"));
        directionLabel.setToolTipText(Intl.intl("Direction of positive flow in results."));

        section4.add(createTitleLabel(Intl.intl("Geometry")), "wrap");
        section4.add(relElevLabel, "gapbefore 20px");
        section4.add(relHtConn.getControl(), "wrap");

        section4.add(directionLabel, "gapbefore 20px");
        // Laid out left to right as start zone, direction button, end zone, so the arrow sits
        // between the two zones it relates.
        var zoneSect = new guiPanel(new MigLayout("insets 0, align center"));
        zoneSect.add(zone1Button);
        zoneSect.add(directionButton);
        zoneSect.add(zone2Button);
        section4.add(zoneSect);
        // :]

        var section5 = newSection(d_sections);
        section5.add(createTitleLabel(Intl.intl("Tags")), "wrap");
        var tagsLabel = new guiLabel(Intl.intl("Tags:"));
        tagsLabel.setToolTipText(Intl.intl("A space-separated list of tags."));
        section5.add(tagsLabel, "gapbefore 20px");
        var tagsField = new TagsField(false, new LinkedHashSet<>());
        section5.addConnection(new TagsPropConn(FlowPath.TAGS, tagsField));
        section5.add(tagsField, "wrap");

        // Derives the base area row from the selected element. Example: an element whose power-law
        // model is not LEAKAGE_AREA gets the label "Area:", the checkbox text "Items:", the unit
        // system's area unit, and the value of CROSS_SECTIONAL_AREA. A null element returns at
        // once and leaves the previous texts and value shown.
        Consumer<FlowElement> onFeChange = fe -> {
            if (fe == null) return;

            var model = fe.get(FlowElement.POWERLAW_MODEL);
            final UnitSystem us = EvdatorApp.getApp().getUnitSystem();

            final Unit<?> baseAreaUnit;
            final UnitDouble baseArea;
            final String baseAreaLabelText;
            final String overwriteCtrlText;

            // set units based on power law model
            if (model == FlowElement.PowerlawModel.LEAKAGE_AREA) {
                var laType = fe.get(FlowElement.LEAKAGE_AREA_TYPE);
                var laTypeInfo = new FlowElement.LeakageAreaTypeInfo(laType);
                // LeakageAreaTypeInfo maps the leakage-area type to a unit type and to the
                // property that holds the base value. Its get picks one of three suppliers by
                // type, so the base label and the override checkbox text are always chosen
                // together from the same type.
                baseAreaUnit = us.getUnit(laTypeInfo.unitType);
                baseArea = fe.get(laTypeInfo.prop);
                baseAreaLabelText = laTypeInfo.get(() -> Intl.intl("Area:"), () -> Intl.intl("Height:"), () -> Intl.intl("Item:"));
                overwriteCtrlText = laTypeInfo.get(() -> Intl.intl("Items:"), () -> Intl.intl("Length:"), () -> Intl.intl("Area:"));
            } else {
                baseAreaLabelText = Intl.intl("Area:");
                overwriteCtrlText = Intl.intl("Items:");
                baseAreaUnit = us.getArea();
                baseArea = fe.get(FlowElement.CROSS_SECTIONAL_AREA);
            }

            baseAreaLabel.setText(baseAreaLabelText);
            // This control is the multiplier override checkbox; its text is renamed to match what
            // the multiplier applies to for this element.
            overwriteMultConn.getControl().setText(overwriteCtrlText);
            baseAreaValue.setDisplayUnit(baseAreaUnit);
            baseAreaValue.setValue(baseArea);
        };
        // Reruns the handler with the combo's current item whenever section 1 reloads from a new
        // selection, so the base area row follows the selected paths and not only user picks.
        section1.addConnection(getPropConnListener(evt -> onFeChange.accept(d_flowElementComboBox.getSelectedItem())));
        // Registered so updateElements can rerun it after the element list changes.
        d_onUpdateElements.add(onFeChange);

        // listen for changes
        d_flowElementComboBox.addItemListener(evt -> onFeChange.accept(d_flowElementComboBox.getSelectedItem()));

    } // :createSections

    /**
     * Inner panels made here are not added to d_sections, so getSections never returns them; they
     * hold layout only and no connections.
     */
    private EditorPanel newSection() {
        return new EditorPanel(new MigLayout("insets 0, align center"));
    }

    /**
     * Registers the panel as a top-level section, in call order, which is the order getSections
     * returns.
     */
    private EditorPanel newSection(List<EditorPanel> sections) {
        EditorPanel panel = newSection();
        sections.add(panel);
        return panel;
    }

    private guiLabel createTitleLabel(String title) {
        var label = new guiLabel(title);
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        return label;
    }

    /**
     * Requires loaded app data; with none, requireNonNull throws. Every flow element under the
     * root is flattened into one collection for the combo box.
     */
    private void updateElements() {
        // check if data is available
        EvdatorData md = Objects.requireNonNull(EvdatorApp.getAppData());

        // get flow element list from app data
        FlowElementRoot root = (FlowElementRoot) md.getComponentData(FlowElementData.GUID);
        Collection<FlowElement> elements = root.flatten(FlowElement.class);

        // only update actual changes
        if (theUtil.setsEqual(d_flowElementComboBox.getAllItems(), elements)) return;

        d_flowElementComboBox.setItems(elements);

        // fire listeners to update dependencies of flow elements
        d_onUpdateElements.forEach(handler -> handler.accept(d_flowElementComboBox.getSelectedItem()));
    }

    /**
     * Same refresh as updateElements, but for wind profiles; no handlers depend on the profile
     * list, so none are fired.
     */
    private void updateWindProfiles() {
        // check if data is available
        EvdatorData md = Objects.requireNonNull(EvdatorApp.getAppData());

        // get wind profiles list from app data
        WindProfileRoot root = (WindProfileRoot) md.getComponentData(WindProfileFeature.GUID);
        Collection<WindProfile> profiles = root.flatten(WindProfile.class);

        // only update actual changes
        if (theUtil.setsEqual(d_windProfileComboBox.getAllItems(), profiles)) return;

        d_windProfileComboBox.setItems(profiles);
    }

    // [ISelectionRibbon impl
    @Override
    public boolean isEnabled(Set<Object> shared, Set<Object> unshared) {
        // Only the shared set is consulted: the ribbon applies when every selected object carries
        // a start component.
        return shared.contains(FlowPath.START_COMP);
    }

    @Override
    public Collection<EditorPanel> getSections() {
        // Sections are built lazily on the first request and then reused.
        if (d_sections.isEmpty()) {
            createSections();
        }

        // Both lists are refreshed on every call because elements and profiles can be added or
        // removed between selections.
        updateElements();
        updateWindProfiles();
        return d_sections;
    }
    // :]

    // [Connection impls

    /**
     * Shows a zone of the flow path on a button that selects the zone when clicked.
     */
    public static class ZonePropConn extends ASinglePropConnection<HTMLBtn> {

        /**
         * Registers the connection as the button's action listener. initFromProp later clears all
         * listeners and adds its own navigation listener.
         */
        public ZonePropConn(Object prop, HTMLBtn control) {
            super(new DefProp<>(prop), control);
            control.addActionListener(this); // for clicking the button to select room
        }

        /**
         * Intentionally empty, so a click on the zone button never writes the zone property; the
         * button only navigates.
         */
        @Override
        public void setProp(Object prop, Collection<? extends ICompElement> objs, HTMLBtn comp) {
            // typically, these methods are invoked recursively on each object property
            // in the list. For this specific case, this is not required, or from a UI
            // perspective, desirable.
        }

        @Override
        public void initFromProp(Object prop, Collection<? extends ICompElement> objs, HTMLBtn comp) {
            // Clearing first leaves at most one navigation listener, bound to the zone of the
            // current load; without it, one click would also select zones from earlier loads.
            comp.clearListeners(); // remove other possible instances of this class

            // get value of property; should be a schematic room if all objects share the property
            Object value = ((IObjectProp) prop).get(EvdatorApp.getAppData(), objs);
            // NON_UNIFORM and non-room values show "<mixed>" and leave the button with no
            // listener, so a click does nothing.
            if (!(value instanceof ISchematicRoom)) {
                // there may be multiple source comps with different values, or the source comp
                // may not be a schematic room, but a flow profile or other object.
                comp.setText(Intl.intl("&lt;mixed&gt;"));
                return;
            }

            var zone = (ISchematicRoom) value;
            comp.setText(MerlinUtil.getName(zone));

            // The ambient zone is named on the button but gets no listener, because there is no
            // room to select.
            if (zone.equals(FlowPath.AMBIENT_ZONE)) return; // nothing to go to in this case

            // Each click builds an operation that takes the data write lock and replaces the app
            // selection with this zone, then hands it to UIHook.run with the clicked component.
            comp.addActionListener(evt -> {
                // create merlin operation to generate new selection
                AMerlinOp op = new MerlinOpImpl((app, md) -> {
                    try (var lock = md.lockWrite()) {
                        EvdatorApp.getAppData().selection.set(zone);
                    }
                });

                // put UiHook on stack, first set parameters to define operation using data given by Ribbon
                UIHook.run(UIHook.getComponent(evt), "FlowPathRibbon.ZonePropConn.initFromProp", // merlin name
                        op, 0);
            });
        }
    }

    /**
     * Binds the tags property to a TagsField and writes it only when the field commits a value,
     * not on every keystroke.
     */
    public static class TagsPropConn extends ASinglePropConnection<TagsField> {

        public TagsPropConn(Object prop, TagsField control) {
            super(new DefProp<>(prop), control);

            // Enter's binding is removed from the field's input map. Changes reach the property
            // through the commit listener, which calls the base onControlChanged.
            KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
            control.getInputMap().remove(enter);
            control.addValueCommitListener(evt -> super.onControlChanged());
        }

        @Override
        public void setProp(Object prop, Collection<? extends ICompElement> objs, TagsField comp) {
            // With nothing selected there is nothing to write.
            if (objs.isEmpty()) return;
            setPropRecursive(Intl.intl("Set Tags"), prop, objs, comp.getValue());
            // Clearing the modified flag after the write keeps the same value from being pushed
            // again.
            comp.setModified(false);
        }

        @Override
        public void initFromProp(Object prop, Collection<? extends ICompElement> objs, TagsField comp) {
            Object value = ((IObjectProp) prop).get(EvdatorApp.getAppData(), objs);
            // A uniform value arrives as a LinkedHashSet of tags, which keeps their order. Any
            // other value is expected to be NON_UNIFORM, and the field is cleared.
            if (value instanceof LinkedHashSet) { // set tags if available
                comp.setTypedValue((LinkedHashSet<Tag>) value);
            } else { // clear tags if mixed data
                assert value == ICompElement.NON_UNIFORM;
                comp.setValue(null);
            }
            comp.setModified(false);
        }
    }

    /**
     * Maps a boolean property onto a single radio button. A second instance on the same property,
     * with the opposite value, completes the pair.
     */
    public static class BoolRadioPropConn extends ASinglePropConnection<guiRadioButton> {

        /**
         * The property value this button stands for when it is selected.
         */
        private final boolean d_valueWhenSelected;

        /**
         *
         * @param prop
         * @param control
         * @param valueWhenSelected : value this property should assume if selected.
         */
        public BoolRadioPropConn(Object prop, guiRadioButton control, boolean valueWhenSelected) {
            super(new DefProp<>(prop), control);
            d_valueWhenSelected = valueWhenSelected;
            // Item events fire on both selection and deselection; setProp ignores the deselected
            // button.
            control.addItemListener(this);
        }

        @Override
        public void setProp(Object prop, Collection<? extends ICompElement> objs, guiRadioButton comp) {
            if (objs.isEmpty()) return;
            // Example: clicking "Variable:" deselects "Constant:". The constant connection returns
            // here, and the variable connection writes false.
            if (!comp.isSelected()) return;
            setPropRecursive(Intl.intl("Set Wind Pressure"), prop, objs, d_valueWhenSelected);
            comp.setModified(false);
        }

        @Override
        public void initFromProp(Object prop, Collection<? extends ICompElement> objs, guiRadioButton comp) {
            if (objs.isEmpty()) return;
            Object value = ((IObjectProp) prop).get(EvdatorApp.getAppData(), objs);
            // For a mixed or missing value, the group is cleared first, because a grouped Swing
            // button ignores setSelected(false) while it is the group's selection.
            if (!(value instanceof Boolean)) {
                ButtonGroup group = comp.getModel().getGroup();
                if (group != null) {
                    group.clearSelection();
                }
            }
            // Example: a value of true selects the "Constant:" button and leaves "Variable:"
            // unselected; any non-Boolean value leaves both unselected.
            comp.setSelected(value instanceof Boolean && ((Boolean) value) == d_valueWhenSelected);
            comp.setModified(false);
        }
    }

    /**
     * Keeps the direction in the button text as an arrow entity and reads it back with parse, so
     * the text is the only store of the pending value.
     */
    public static class DirectionPropConn extends ASinglePropConnection<HTMLBtn> {

        private static final String POSITIVE = "&rarr;";
        private static final String NEGATIVE = "&larr;";

        /**
         * Set by clicks and cleared on load or write; isModified reports this flag instead of
         * comparing text.
         */
        private boolean d_modified = false;

        public DirectionPropConn(Object prop, HTMLBtn control) {
            super(new DefProp<>(prop), control);

            // add listeners
            control.clearListeners(); // remove other possible instances of this class
            // to flip direction on click
            control.addActionListener(evt -> {
                // A mixed value ("&lt;&gt;") parses to null and a click turns it into true.
                // Otherwise the value flips, for example "&larr;" parses to false and becomes
                // true, shown as "&rarr;".
                Boolean direction = parse(control);
                if (direction == null) {
                    direction = true;
                } else {
                    direction = !direction;
                }
                d_modified = true;
                control.setText(format(direction));
            });
            // flag changes to other onControlChanged behaviors
            control.addActionListener(this);
        }

        /**
         * Matches by substring, so text around the arrow is tolerated. The mixed marker contains
         * neither arrow and yields null.
         */
        private static Boolean parse(HTMLBtn comp) {
            if (comp.getText().contains(POSITIVE)) {
                return true;
            }
            if (comp.getText().contains(NEGATIVE)) {
                return false;
            }
            return null;
        }

        /**
         * Inverse of parse: true maps to the right arrow, false to the left arrow, and null to the
         * mixed marker.
         */
        private static String format(Boolean dir) {
            if (dir != null) {
                return dir ? POSITIVE : NEGATIVE;
            } else {
                // Property shared by objects, but each has a different direction.
                // Although this could possibly be allowed, the differences may not
                // be reflected in the way the object is rendered, so best not to
                // allow this case.
                return "&lt;&gt;";
            }
        }

        @Override
        protected boolean isModified(HTMLBtn comp) {
            return d_modified;
        }

        @Override
        public void setProp(Object prop, Collection<? extends ICompElement> objs, HTMLBtn comp) {
            // A mixed direction is never written; setProp only applies a value after a click has
            // set a definite arrow.
            if (comp.getText() == null || objs.isEmpty()) return;
            Boolean direction = parse(comp);
            if (direction == null) return;
            setPropRecursive(Intl.intl("Set Flow Direction"), prop, objs, direction);
            d_modified = false;
        }

        @Override
        public void initFromProp(Object prop, Collection<? extends ICompElement> objs, HTMLBtn comp) {
            if (objs.isEmpty()) return;
            Object val = ((IObjectProp) prop).get(EvdatorApp.getApp().getData(), objs);
            // Any non-Boolean value, such as NON_UNIFORM, is shown as the mixed marker.
            comp.setText(format(val instanceof Boolean ? (Boolean) val : null));
            d_modified = false;
        }
    }

    /**
     * Enables the panel only if either end of the flow path is connected to ambient.
     */
    public static class WindPanelPropConn extends AMultiPropConnection<EditorPanel> {

        public WindPanelPropConn(Collection<Object> props, EditorPanel control) {
            super(props, control);
        }

        /**
         * Intentionally empty: the panel reflects the zones but never writes them.
         */
        @Override
        public void setProps(Collection<Object> props, Collection<? extends ICompElement> objs, EditorPanel comp) {
            // ignore
        }

        @Override
        public void initFromProp(Collection<Object> props, Collection<? extends ICompElement> objs, EditorPanel panel) {
            // The panel is enabled if either zone equals AMBIENT_ZONE. Example: start zone is a
            // room and end zone is ambient, so it is enabled. A mixed value on either side does
            // not count as ambient.
            boolean connectedToAmbient = false;

            for (Object prop : props) {
                Object value = ((IObjectProp) prop).get(EvdatorApp.getAppData(), objs);
                if (value instanceof SchematicRoom && ((SchematicRoom) value).equals(FlowPath.AMBIENT_ZONE)) {
                    connectedToAmbient = true;
                }
            }

            panel.setEnabled(connectedToAmbient);
        }
    }

    /**
     * Builds the unitless multiplier field together with its connection. The anonymous subclass
     * adjusts the display unit on every load.
     */
    public static UDPropConnection multiplierConn() {
        var field = new MerlinUDF(Unit.ONE);

        return new UDPropConnection(new DefProp<>(FlowPath.MULTIPLIER), field) {
            @Override
            public void initFromVal(Object val, guiValueField<UnitDouble> comp) {
                // A UnitDouble value switches the field to the default unit of its unit type
                // before the base class shows it.
                if (val instanceof UnitDouble udVal) {
                    // for display, use default units
                    UnitSystem us = EvdatorApp.getAppData().getUnitSystem();
                    // The value's unit is mapped to its unit type, and the unit system supplies
                    // the display unit for that type, so the field shows the value in the user's
                    // current units.
                    int unitType = UnitSystem.getType(udVal.getUnit());
                    field.setDisplayUnit(us.getUnit(unitType));
                }
                super.initFromVal(val, comp);
            }
        };
    }
    // :]
}
