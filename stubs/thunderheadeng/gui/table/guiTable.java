// Stand-in for the maker's library class thunderheadeng.gui.table.guiTable, written from its callers here.
package thunderheadeng.gui.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.jscience.physics.units.Unit;

import thunderheadeng.units.UnitDouble;

/** A JTable with per-column editability, a null-value rule, column auto-sizing and numbered row headers. */
public class guiTable extends JTable {
    private static final long serialVersionUID = 1L;

    private boolean d_nullsAllowed = true;
    private final Set<Integer> d_lockedCols = new HashSet<>();
    /** Row-number column shown beside the table by the table editors. */
    final JComponent d_rowHeader = new RowHeader();

    public guiTable(TableModel model, int rowHeight) {
        super(model);
        setRowHeight(rowHeight);
        putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                updateRowHeaders();
            }
        });
    }

    /** Whether cells may be left empty; if not, empty edits are refused and new rows copy a neighbour. */
    public void setNullValuesAllowed(boolean allowed) {
        d_nullsAllowed = allowed;
    }

    public boolean isNullValuesAllowed() {
        return d_nullsAllowed;
    }

    /** Makes a model column editable or read-only. */
    public void setColumnEditable(int col, boolean editable) {
        if (editable)
            d_lockedCols.remove(col);
        else
            d_lockedCols.add(col);
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        return !d_lockedCols.contains(convertColumnIndexToModel(col)) && super.isCellEditable(row, col);
    }

    /** Sets each column's preferred width to fit its header and cells, at most maxWidth. */
    public void autoSizeColumns(int maxWidth) {
        for (int c = 0; c < getColumnCount(); c++) {
            TableColumn col = getColumnModel().getColumn(c);
            TableCellRenderer hr = col.getHeaderRenderer() != null ? col.getHeaderRenderer()
                    : getTableHeader().getDefaultRenderer();
            int w = hr.getTableCellRendererComponent(this, col.getHeaderValue(), false, false, -1, c)
                    .getPreferredSize().width;
            for (int r = 0; r < getRowCount(); r++)
                w = Math.max(w, prepareRenderer(getCellRenderer(r, c), r, c).getPreferredSize().width);
            col.setPreferredWidth(Math.min(w + 2 * getIntercellSpacing().width + 6, maxWidth));
        }
    }

    /** Removes every row of the (DefaultTableModel) model. */
    public void clearRows() {
        if (isEditing())
            getCellEditor().cancelCellEditing();
        ((DefaultTableModel) getModel()).setRowCount(0);
    }

    /** Resizes and repaints the row-number header after the visible rows changed. */
    public void updateRowHeaders() {
        d_rowHeader.revalidate();
        d_rowHeader.repaint();
    }

    /** Paints the view row numbers, aligned with the table rows. */
    private class RowHeader extends JComponent {
        private static final long serialVersionUID = 1L;

        @Override
        public Dimension getPreferredSize() {
            int w = getFontMetrics(guiTable.this.getFont()).stringWidth(String.valueOf(Math.max(getRowCount(), 1))) + 10;
            return new Dimension(Math.max(w, 24), guiTable.this.getPreferredSize().height);
        }

        @Override
        protected void paintComponent(Graphics g) {
            Rectangle clip = g.getClipBounds();
            g.setColor(UIManager.getColor("TableHeader.background"));
            g.fillRect(clip.x, clip.y, clip.width, clip.height);
            g.setFont(guiTable.this.getFont());
            int asc = g.getFontMetrics().getAscent();
            for (int r = 0; r < getRowCount(); r++) {
                Rectangle cell = getCellRect(r, 0, true);
                String s = String.valueOf(r + 1);
                g.setColor(Color.GRAY);
                g.drawLine(0, cell.y + cell.height - 1, getWidth(), cell.y + cell.height - 1);
                g.setColor(UIManager.getColor("TableHeader.foreground"));
                g.drawString(s, getWidth() - g.getFontMetrics().stringWidth(s) - 4,
                        cell.y + (cell.height + asc) / 2 - 2);
            }
        }
    }

    /** Plain text of a number without exponent or trailing zeros. */
    static String text(double d) {
        return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
    }

    /** Edits UnitDouble cells as a number in the given unit; empty text gives null where the table allows it. */
    public static class UnitDoubleEditor extends DefaultCellEditor {
        private static final long serialVersionUID = 1L;
        private final Unit<?> d_unit;
        private guiTable d_table;

        public UnitDoubleEditor(Unit<?> unit) {
            super(new JTextField());
            d_unit = unit;
            ((JTextField) getComponent()).setHorizontalAlignment(SwingConstants.RIGHT);
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean sel, int row, int col) {
            d_table = table instanceof guiTable ? (guiTable) table : null;
            JTextField f = (JTextField) super.getTableCellEditorComponent(table, value, sel, row, col);
            f.setText(value instanceof UnitDouble ? text(((UnitDouble) value).get(d_unit)) : "");
            f.setBorder(BorderFactory.createLineBorder(Color.BLACK));
            return f;
        }

        @Override
        public Object getCellEditorValue() {
            String s = ((JTextField) getComponent()).getText().trim();
            return s.isEmpty() ? null : new UnitDouble(Double.parseDouble(s), d_unit);
        }

        /** Refuses to stop on text that is not a number, or is empty where nulls are not allowed. */
        @Override
        public boolean stopCellEditing() {
            JTextField f = (JTextField) getComponent();
            String s = f.getText().trim();
            try {
                if (!s.isEmpty())
                    Double.parseDouble(s);
                else if (d_table != null && !d_table.isNullValuesAllowed())
                    throw new NumberFormatException();
            } catch (NumberFormatException e) {
                f.setBorder(BorderFactory.createLineBorder(Color.RED));
                return false;
            }
            return super.stopCellEditing();
        }
    }

    /** Shows UnitDouble cells as a number in the given unit. */
    public static class UnitDoubleRenderer extends DefaultTableCellRenderer {
        private static final long serialVersionUID = 1L;
        private final Unit<?> d_unit;

        public UnitDoubleRenderer(Unit<?> unit) {
            d_unit = unit;
            setHorizontalAlignment(SwingConstants.RIGHT);
        }

        @Override
        protected void setValue(Object value) {
            setText(value instanceof UnitDouble ? text(((UnitDouble) value).get(d_unit)) : "");
        }
    }
}
