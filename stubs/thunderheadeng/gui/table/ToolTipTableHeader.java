// Stand-in for the maker's library class thunderheadeng.gui.table.ToolTipTableHeader, written from its callers here.
package thunderheadeng.gui.table;

import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/** A table header that shows one tooltip per model column. */
public class ToolTipTableHeader extends JTableHeader {
    private static final long serialVersionUID = 1L;
    private final String[] d_tips;

    /** @param tips tooltip text indexed by model column */
    public ToolTipTableHeader(TableColumnModel model, String[] tips) {
        super(model);
        d_tips = tips;
        setToolTipText("");
    }

    @Override
    public String getToolTipText(MouseEvent e) {
        int col = columnAtPoint(e.getPoint());
        if (col < 0)
            return null;
        int modelCol = getColumnModel().getColumn(col).getModelIndex();
        return modelCol < d_tips.length ? d_tips[modelCol] : null;
    }
}
