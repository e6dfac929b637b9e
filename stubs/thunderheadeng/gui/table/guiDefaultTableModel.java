// Stand-in for the maker's library class thunderheadeng.gui.table.guiDefaultTableModel, written from its callers here.
package thunderheadeng.gui.table;

import java.util.HashMap;
import java.util.Map;

import javax.swing.table.DefaultTableModel;

/** A DefaultTableModel with per-column classes that grows when a value is set past its end. */
public class guiDefaultTableModel extends DefaultTableModel {
    private static final long serialVersionUID = 1L;

    private final Map<Integer, Class<?>> d_colClasses = new HashMap<>();
    private final boolean d_fixedRows;
    private final boolean d_fixedCols;
    final int d_maxRows;
    private final int d_maxCols;

    /**
     * @param rows initial row count
     * @param cols initial column count
     * @param fixedRows if false, setValueAt past the last row adds rows, up to maxRows
     * @param fixedCols if false, setValueAt past the last column adds columns, up to maxCols
     */
    public guiDefaultTableModel(int rows, int cols, boolean fixedRows, int maxRows, boolean fixedCols, int maxCols) {
        super(rows, cols);
        d_fixedRows = fixedRows;
        d_maxRows = maxRows;
        d_fixedCols = fixedCols;
        d_maxCols = maxCols;
    }

    /** Sets the class reported for a column (used for rendering, editing and sorting). */
    public void setColumnClass(int col, Class<?> c) {
        d_colClasses.put(col, c);
    }

    @Override
    public Class<?> getColumnClass(int col) {
        return d_colClasses.getOrDefault(col, Object.class);
    }

    /** Sets a cell, first adding rows/columns if it lies past the end and the model may grow. */
    @Override
    public void setValueAt(Object value, int row, int col) {
        if (row >= getRowCount() && !d_fixedRows && row < d_maxRows)
            setRowCount(row + 1);
        if (col >= getColumnCount() && !d_fixedCols && col < d_maxCols)
            setColumnCount(col + 1);
        super.setValueAt(value, row, col);
    }
}
