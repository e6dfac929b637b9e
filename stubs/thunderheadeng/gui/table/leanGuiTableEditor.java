// Stand-in for the maker's library class thunderheadeng.gui.table.leanGuiTableEditor, written from its callers here.
package thunderheadeng.gui.table;

/** A guiTableEditor around a leanGuiTable. */
public class leanGuiTableEditor extends guiTableEditor {
    private static final long serialVersionUID = 1L;

    /** @param buttons as for guiTableEditor; 0 for a read-only view */
    public leanGuiTableEditor(leanGuiTable table, int buttons) {
        super(table, buttons);
    }
}
