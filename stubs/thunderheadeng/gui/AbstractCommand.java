// Stand-in for the maker's library class thunderheadeng.gui.AbstractCommand, written from its callers here.
package thunderheadeng.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/** A named command (an Action) whose work is {@link #execute()}. */
public abstract class AbstractCommand extends AbstractAction {
    private static final long serialVersionUID = 1L;

    public AbstractCommand(String name, Icon icon) {
        super(name, icon);
    }

    public String getName() {
        return (String) getValue(NAME);
    }

    public abstract void execute();

    @Override
    public void actionPerformed(ActionEvent e) {
        execute();
    }
}
