/*
 * Edits one flow element in a modal OK/Cancel dialog and, when accepted with changes, writes every
 * field back as a single undo step under the model's write lock. The nested Editor lays out a
 * fixed row for each parameter in PARAMS and shows only those FlowElement.getParams returns for
 * the chosen power law model and leakage area type, recomputed whenever either combo changes. The
 * same Editor is used by the flow elements manager dialog. The context menu entry is offered only
 * while a flow element is selected.
 */
package evdator.feature.flowpaths;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import net.miginfocom.swing.MigLayout;

import thunderheadeng.gui.IEditor;
import thunderheadeng.gui.ValueField;
import thunderheadeng.gui.colorscheme.ColorButton;
import thunderheadeng.gui.guiComboBox;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiDoubleField;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.gui.guiPanel;
import thunderheadeng.gui.guiTextField;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.GroupedSequence;
import thunderheadeng.util.TypedProp;

import evdator.EvdatorApp;
import evdator.Intl;
import evdator.actions.AMerlinOp;
import evdator.actions.UIHook;
import evdator.actions.Undo;
import evdator.data.EvdatorData;
import evdator.feature.comps.IContextMenuItem;
import evdator.feature.flowpaths.FlowElement.LeakageAreaType;
import evdator.feature.flowpaths.FlowElement.PowerlawModel;
import evdator.gui.MerlinUDF;
import evdator.gui.guiUtil;
import evdator.unitsystem.UnitSystem;

/**
 * Edits the selected flow element in a dialog, as one undoable step; run from the element ribbon's
 * button and from the design tree's context menu while flow elements are selected.
 */
public class EditFlowElementOp extends AMerlinOp implements IContextMenuItem
{
    public final UIHook uiHook = new UIHook(this, Intl.intl("Edit Flow Element..."));

    @Override
    public void run(EvdatorApp app, EvdatorData md)
    {
        // With several elements selected only the first one the stream yields is edited; with none
        // the op returns without a dialog.
        FlowElement fe = md.selection.getSelected(FlowElement.class).stream().findFirst().orElse(null);
        if (fe == null)
            return;
        Editor editor = new Editor();
        editor.init(fe);
        guiDialog dlg = new guiDialog(app.getMainFrame(), Intl.intl("Edit Flow Element"), guiDialog.OK | guiDialog.CANCEL);
        dlg.setDialogComponent(editor.getEditorPanel());
        // Commits only on OK and only when the panel is marked modified; Cancel or an untouched
        // panel leaves the element and the undo history as they were.
        if (dlg.doModal() == guiDialog.OK && editor.isModified())
            editor.commit(fe);
    }

    @Override
    public void addContextMenuItem(GroupedSequence root)
    {
        // Checked each time the context menu is built, so the item is missing whenever no flow
        // element is selected.
        if (!EvdatorApp.getAppData().selection.getSelected(FlowElement.class).isEmpty())
            root.getNode("edit").add(uiHook);
    }

    /**
     * An editor of a flow element: name, description, colour, power law model and the parameters of
     * that model. A default element is shown but cannot be changed.
     */
    public static class Editor implements IEditor<FlowElement>
    {
        /**
         * Pairs each FlowElement prop with its label before translation; row passes the label
         * through Intl.intl, and this order becomes the display order because d_params keeps
         * insertion order.
         */
        private static final Object[][] PARAMS = { { FlowElement.LEAKAGE_AREA_TYPE, "Leakage Area:" },
            { FlowElement.LEAKAGE_AREA_ITEM, "Area per Item:" }, { FlowElement.LEAKAGE_AREA_LENGTH, "Area per Length:" },
            { FlowElement.LEAKAGE_AREA_AREA, "Area per Area:" }, { FlowElement.SHAFT_HEIGHT, "Height:" },
            { FlowElement.CROSS_SECTIONAL_AREA, "Cross Section:" }, { FlowElement.HYDRAULIC_DIAMETER, "Hydraulic Diameter:" },
            { FlowElement.PERIMETER, "Perimeter:" }, { FlowElement.ROUGHNESS, "Roughness:" },
            { FlowElement.DISCHARGE_COEFF, "Discharge Coefficient:" }, { FlowElement.REFERENCE_PRESSURE, "Reference Pressure:" },
            { FlowElement.FLOW_EXPONENT, "Flow Exponent:" }, { FlowElement.MAX_FLOW, "Design Flow:" },
            { FlowElement.REGULATING_PRESSURE, "Regulating Pressure:" }, { FlowElement.REVERSE_FLOW_FRACTION, "Reverse Flow Fraction:" } };

        /**
         * Two columns, label and growing field; hidemode 3 lets hidden rows take no space, which
         * showParams relies on when it hides rows.
         */
        private final guiPanel d_panel = new guiPanel(new MigLayout("wrap 2, hidemode 3", "[][grow, fill]"));
        private final guiTextField d_name = new guiTextField(), d_desc = new guiTextField();
        private final ColorButton d_color = guiUtil.newColorButton();
        private final guiComboBox<PowerlawModel> d_model = new guiComboBox<>(PowerlawModel.values());
        /** The label and field of each parameter. */
        private final Map<TypedProp<?>, JComponent[]> d_params = new LinkedHashMap<>();

        @SuppressWarnings("deprecation")
        public Editor()
        {
            row("Name:", d_name);
            row("Description:", d_desc);
            row("Color:", d_color);
            row("Model:", d_model);
            for (Object[] param : PARAMS)
            {
                TypedProp<?> prop = (TypedProp<?>) param[0];
                // The field type follows the prop's default: a UnitDouble default gets a unit
                // field for that unit's type, a Double a number field, and any other default a
                // combo of LeakageAreaType values.
                JComponent field = prop.defVal instanceof UnitDouble u ? new MerlinUDF(UnitSystem.getType(u.getUnit()))
                    : prop.defVal instanceof Double ? new guiDoubleField() : new guiComboBox<>(LeakageAreaType.values());
                // Index 0 holds the label returned by row and index 1 the field; showParams hides
                // both and field() reads index 1.
                d_params.put(prop, new JComponent[] { row((String) param[1], field), field });
            }
            // Listeners are added only after the loop, since field() looks the combo up in
            // d_params; a change to either combo re-filters the visible rows.
            d_model.addItemListener(e -> showParams());
            ((JComboBox<?>) field(FlowElement.LEAKAGE_AREA_TYPE)).addItemListener(e -> showParams());
            // Marks the panel modified when the colour button notifies its observers, so a
            // colour-only change still passes the isModified check.
            d_color.addObserver((o, c) -> d_panel.setModified(true));
        }

        private guiLabel row(String label, JComponent field)
        {
            guiLabel l = new guiLabel(Intl.intl(label));
            d_panel.add(l);
            d_panel.add(field);
            return l;
        }

        /**
         * A prop missing from PARAMS has no entry, so the lookup yields null and indexing it
         * throws NullPointerException.
         */
        private JComponent field(TypedProp<?> prop) { return d_params.get(prop)[1]; }

        private static Object value(JComponent field)
        {
            // Anything that is not a ValueField is cast to a combo box, which holds for every
            // field the constructor builds.
            return field instanceof ValueField<?> vf ? vf.getValue() : ((JComboBox<?>) field).getSelectedItem();
        }

        /** Shows the parameters of the chosen model only. */
        private void showParams()
        {
            // Visibility only: hidden fields keep their values, and commit still writes them to
            // the element.
            List<TypedProp<?>> shown = FlowElement.getParams(d_model.getSelectedItem(),
                (LeakageAreaType) value(field(FlowElement.LEAKAGE_AREA_TYPE)));
            d_params.forEach((prop, row) -> {
                row[0].setVisible(shown.contains(prop));
                row[1].setVisible(shown.contains(prop));
            });
            d_panel.revalidate();
        }

        @Override
        public void init(FlowElement fe)
        {
            // The panel is disabled for a null element and for a default one, which is shown but
            // not to be changed.
            d_panel.setEnabled(fe != null && !fe.get(FlowElement.IS_DEFAULT));
            if (fe != null)
            {
                d_name.setText(fe.getName());
                d_desc.setText(fe.get(FlowElement.DESC));
                d_color.setColor(fe.get(FlowElement.COLOR));
                // Selecting the model can fire its listener before the parameter fields are
                // filled, so showParams runs again after the loop with the loaded leakage area
                // type.
                d_model.setSelectedItem(fe.get(FlowElement.POWERLAW_MODEL));
                d_params.forEach((prop, row) -> {
                    if (row[1] instanceof ValueField<?> vf)
                        vf.setValue(fe.get(prop));
                    else
                        ((JComboBox<?>) row[1]).setSelectedItem(fe.get(prop));
                });
            }
            showParams();
            // Cleared last so that the setters above leave the freshly loaded element counting as
            // unchanged.
            d_panel.setModified(false);
        }

        @Override
        public boolean isModified() { return d_panel.isModified(); }

        /** Writes the fields to the element as one undoable step. */
        @Override
        public FlowElement commit(FlowElement fe)
        {
            EvdatorData md = EvdatorApp.getAppData();
            try (EvdatorData.WriteLock lock = md.lockWrite())
            {
                Undo.begin(Intl.intl("Edit Flow Element"));
                // The restore entry captures the element before any setter runs, so one undo
                // brings back every field at once.
                Undo.insertUndoEntry_restore(md, fe);
                // Only the name is trimmed; the description is stored as typed.
                fe.setName(d_name.getText().trim());
                fe.set(FlowElement.DESC, d_desc.getText());
                fe.set(FlowElement.COLOR, d_color.getColor());
                fe.set(FlowElement.POWERLAW_MODEL, d_model.getSelectedItem());
                // Every parameter is written, including those hidden for the chosen model or area
                // type.
                d_params.forEach((prop, row) -> fe.setProperty(prop, value(row[1])));
                Undo.end(md);
            }
            // Reset after writing so the editor reports no changes until the user edits again.
            d_panel.setModified(false);
            return fe;
        }

        @Override
        public guiPanel getEditorPanel() { return d_panel; }

        @Override
        public void addObserver(Observer o) { d_panel.addObserver(o); }

        @Override
        public void removeObserver(Observer o) { d_panel.removeObserver(o); }
    }
}
