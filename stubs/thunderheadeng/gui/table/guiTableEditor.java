// Stand-in for the maker's library class thunderheadeng.gui.table.guiTableEditor, written from its callers here.
package thunderheadeng.gui.table;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;

/** A panel holding a scrolled table with numbered rows and, per the button flags, row edit buttons. */
public class guiTableEditor extends JPanel {
    private static final long serialVersionUID = 1L;

    /** Button flags: append a row, insert a row above the selection, delete the selected rows. */
    public static final int ADD_ROW = 2, INSERT_ROW = 4, DELETE_ROWS = 8;

    private final guiTable d_table;
    private final List<JButton> d_buttons = new ArrayList<>();

    /** @param buttons OR of ADD_ROW, INSERT_ROW, DELETE_ROWS; 0 for none */
    public guiTableEditor(guiTable table, int buttons) {
        super(new BorderLayout());
        d_table = table;
        JScrollPane scroll = new JScrollPane(table);
        scroll.setRowHeaderView(table.d_rowHeader);
        add(scroll, BorderLayout.CENTER);
        JPanel bar = new JPanel(new GridLayout(0, 1, 0, 4));
        button(bar, buttons & ADD_ROW, "Add Row", () -> addRow(model().getRowCount()));
        button(bar, buttons & INSERT_ROW, "Insert Row", () -> {
            int viewRow = table.getSelectedRow();
            addRow(viewRow < 0 ? model().getRowCount() : table.convertRowIndexToModel(viewRow));
        });
        button(bar, buttons & DELETE_ROWS, "Delete Rows", () -> {
            int[] rows = table.getSelectedRows();
            for (int i = 0; i < rows.length; i++)
                rows[i] = table.convertRowIndexToModel(rows[i]);
            Arrays.sort(rows);
            for (int i = rows.length - 1; i >= 0; i--)
                model().removeRow(rows[i]);
        });
        if (!d_buttons.isEmpty()) {
            JPanel east = new JPanel(new BorderLayout());
            east.add(bar, BorderLayout.NORTH);
            add(east, BorderLayout.EAST);
        }
    }

    private void button(JPanel bar, int flag, String label, Runnable r) {
        if (flag == 0)
            return;
        JButton b = new JButton(label);
        b.addActionListener(e -> {
            if (d_table.isEditing())
                d_table.getCellEditor().stopCellEditing();
            r.run();
        });
        d_buttons.add(b);
        bar.add(b);
    }

    private DefaultTableModel model() {
        return (DefaultTableModel) d_table.getModel();
    }

    /** Inserts a row at model index modelRow, copying a neighbour row when nulls are not allowed, and starts editing it. */
    private void addRow(int modelRow) {
        DefaultTableModel m = model();
        if (m instanceof guiDefaultTableModel && m.getRowCount() >= ((guiDefaultTableModel) m).d_maxRows)
            return;
        Object[] vals = new Object[m.getColumnCount()];
        int src = modelRow > 0 ? modelRow - 1 : 0;
        if (!d_table.isNullValuesAllowed() && src < m.getRowCount())
            for (int c = 0; c < vals.length; c++)
                vals[c] = m.getValueAt(src, c);
        m.insertRow(modelRow, vals);
        int viewRow = d_table.convertRowIndexToView(modelRow);
        if (viewRow >= 0) {
            d_table.setRowSelectionInterval(viewRow, viewRow);
            d_table.scrollRectToVisible(d_table.getCellRect(viewRow, 0, true));
            d_table.editCellAt(viewRow, 0);
            d_table.requestFocusInWindow();
        }
    }

    public guiTable getTable() {
        return d_table;
    }

    /** Enables or disables the table and the buttons too. */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        d_table.setEnabled(enabled);
        for (JButton b : d_buttons)
            b.setEnabled(enabled);
    }
}
