// Stand-in for the maker's library class thunderheadeng.gui.table.guiTableUtil, written from its callers here.
package thunderheadeng.gui.table;

/** Factory for tables. */
public class guiTableUtil {
    private guiTableUtil() {
    }

    /**
     * A table with fixed columns (headers and classes paired by index) over a guiDefaultTableModel
     * of the given rows that may grow to maxRows.
     */
    public static guiTable fixedColumnTable(String[] headers, Class<?>[] classes, int rows, int maxRows, int rowHeight) {
        guiDefaultTableModel model = new guiDefaultTableModel(rows, headers.length, false, maxRows, true, headers.length);
        model.setColumnIdentifiers(headers);
        for (int i = 0; i < classes.length; i++)
            model.setColumnClass(i, classes[i]);
        return new guiTable(model, rowHeight);
    }
}
