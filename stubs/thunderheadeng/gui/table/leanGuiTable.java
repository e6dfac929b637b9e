// Stand-in for the maker's library class thunderheadeng.gui.table.leanGuiTable, written from its callers here.
package thunderheadeng.gui.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.table.TableModel;

import thunderheadeng.gui.AbstractCommand;

/** A guiTable with a right-click menu of commands. */
public class leanGuiTable extends guiTable {
    private static final long serialVersionUID = 1L;
    private final List<AbstractCommand> d_actions = new ArrayList<>();

    public leanGuiTable(TableModel model, int rowHeight) {
        super(model, rowHeight);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                popup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                popup(e);
            }
        });
    }

    /** Adds a command to the table's context menu. */
    public void addContextAction(AbstractCommand cmd) {
        d_actions.add(cmd);
    }

    private void popup(MouseEvent e) {
        if (!e.isPopupTrigger() || d_actions.isEmpty())
            return;
        int row = rowAtPoint(e.getPoint());
        if (row >= 0 && !isRowSelected(row))
            setRowSelectionInterval(row, row);
        JPopupMenu menu = new JPopupMenu();
        for (AbstractCommand cmd : d_actions) {
            JMenuItem item = new JMenuItem(cmd.getName());
            item.setEnabled(cmd.isEnabled());
            item.addActionListener(a -> cmd.execute());
            menu.add(item);
        }
        menu.show(this, e.getX(), e.getY());
    }
}
