// Stand-in for the maker's library class thunderheadeng.gui.guiAction, written from its callers here.
package thunderheadeng.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;

/** A named Action that hands its events to a listener, or to an overriding actionPerformed. */
public class guiAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    private final ActionListener d_listener;

    public guiAction(String name) {
        this(name, null);
    }

    public guiAction(String name, ActionListener listener) {
        super(name);
        d_listener = listener;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (d_listener != null)
            d_listener.actionPerformed(e);
    }
}
