package evdator.feature.weather;

import static evdator.Intl.intl;

import java.awt.Container;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.swing.JEditorPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import org.jscience.physics.units.Unit;

import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.Modifiable;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiTextField;
import thunderheadeng.gui.table.guiTable;
import thunderheadeng.gui.table.guiTableEditor;
import thunderheadeng.gui.table.guiTableUtil;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.Global;

import evdator.gui.guiUtil;

/**
 * GUI component to allow editing a list of values. Multiple values allow running
 * multiple scenarios.
 *
 */
public class ListValueEditor
{    
    /** The "edit" link, plugged into editor panels as they are declared */
    public final JEditorPane linkButton;
    
    /** Read-only display field listing all values */
    public final JTextField field;
    
    /** The value */
    private List<UnitDouble> d_value;
    
    /** Title displayed in editor dialog */
    private final String d_dlgTitle;
    
    /** The units of this quantity */
    private Unit d_unit;
    
    /**
     * Create list value editor.
     * @param quantName
     *   The name of the quantity.
     * @param unit
     *   The unit for this quantity.
     */
    public ListValueEditor(String quantName, Unit unit)
    {
        /* Field displays string of all values */
        d_dlgTitle = quantName;
        // Read-only: values can only change through the edit link's dialog.
        field = new guiTextField();
        field.setEditable(false);
        d_value = new ArrayList<UnitDouble>();
        d_unit = unit;
        
        /* Hyperlink to another dialog */
        linkButton = guiUtil.newHTMLLabel();
        linkButton.setText(String.format("<html><a href=\"blank\">%s</a></html>", intl("edit")));
        linkButton.setToolTipText(intl("Multiple values for multiple simulations"));
        linkButton.addHyperlinkListener(evt -> {
            // Ignores hover events and clicks made while the link is disabled.
            if ((evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED) && (linkButton.isEnabled()))
                showEditorDlg();
        });
    }
    
    /**
     * Set value.
     * @param values
     *   The values to set.
     */
    public void setValue(List<UnitDouble> values)
    {
        // The list is replaced in place, so any list returned earlier by getValue sees the new
        // contents.
        d_value.clear();
        d_value.addAll(values);
        update();
        // Any set, including the one done during loading, marks the container modified. Callers
        // that load must clear the flag afterwards.
        setContainerModified(true);
    }
    
    /** Set the "modified" flag on the container if any ancestor is a Modifiable */
    private void setContainerModified(boolean flag)
    {
        // Returns null when the link isn't yet inside a Modifiable, for example before it is added
        // to a dialog. In that case nothing is flagged.
        Container c = SwingUtilities.getAncestorOfClass(Modifiable.class, linkButton);
        if(c != null)
            ((Modifiable)c).setModified(flag);
    }
    
    /** Get the saved value(s) */
    public List<UnitDouble> getValue()
    {
        // Returns the live internal list rather than a copy.
        return d_value;
    }
    
    /** Update display string */
    private void update()
    {
        // Shows each value in this editor's unit, joined with ", ". An empty list gives an empty
        // field.
        String desc = d_value.stream()
                /* Convert and format each value */
                .map(val -> Global.format(val.convert(d_unit)))
                .collect(Collectors.joining(", "));
        field.setText(desc);
    }
    
    /** Pop up dialog box where the user can enter a list of values */
    private void showEditorDlg()
    {
        String[] headers = { String.format(intl("Values (%s)"), d_unit.toString()) };
        Class<?>[] colClasses = { UnitDouble.class };
        // The table starts with one row per current value.
        guiTableEditor tableEditor = new guiTableEditor(guiTableUtil.fixedColumnTable(headers, colClasses, d_value.size(), 100, 24), 30);
        tableEditor.getTable().setNullValuesAllowed(false);
        tableEditor.getTable().autoSizeColumns(700);
        tableEditor.getTable().getColumnModel().getColumn(0).setPreferredWidth(150);
        tableEditor.getTable().getColumnModel().getColumn(0).setCellEditor(new guiTable.UnitDoubleEditor(d_unit));
        tableEditor.getTable().getColumnModel().getColumn(0).setCellRenderer(new guiTable.UnitDoubleRenderer(d_unit));
        tableEditor.getTable().setPreferredScrollableViewportSize(new Dimension(tableEditor.getTable().getPreferredSize().width,
                Math.max(300, tableEditor.getTable().getPreferredSize().height)));
        
        guiDialog dlg = new guiDialog(SwingUtilities.getWindowAncestor(linkButton), d_dlgTitle, guiDialog.OK | guiDialog.CANCEL)
        {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean validateData(boolean showWarn, boolean allowModify)
            {
                if(!super.validateData(showWarn, allowModify))
                    return false;
                // Rejects an empty table, so the stored list can never become empty through this
                // dialog.
                if(tableEditor.getTable().getModel().getRowCount() <= 0)
                {
                    showMessageBox(intl("At least one value required."));
                    return false;
                }
                return true;
            }
        };
        GridBagHelper gbh = new GridBagHelper(dlg.getDialogPane(), false);
        gbh.addRow(intl("Enter multiple values to run multiple scenarios."));
        gbh.addRow(tableEditor);
        gbh.finalizeRows();
        
        for(int i = 0; i < d_value.size(); ++i)
            tableEditor.getTable().setValueAt(d_value.get(i), i, 0);
        
        // Values change only when the dialog is accepted (result OK). Cancelling leaves the list
        // untouched.
        if(dlg.doModal() == guiDialog.OK)
        {
            List<UnitDouble> updatedValues = new ArrayList<>();
            for(int i = 0; i < tableEditor.getTable().getModel().getRowCount(); ++i)
            {
                UnitDouble value = (UnitDouble)tableEditor.getTable().getModel().getValueAt(i, 0);
                // Null cells are disallowed on the table. This check fails loudly if one still
                // slips through.
                Objects.requireNonNull(value, "Null value in ListValEditor");
                updatedValues.add(value);
            }
            
            setValue(updatedValues);
        }
    }
}
