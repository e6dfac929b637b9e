// Stand-in for the maker's library class thunderheadeng.gui.guiButtonGroup, written from its callers here.
package thunderheadeng.gui;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;

/** A button group built from its buttons. */
public class guiButtonGroup extends ButtonGroup {
    private static final long serialVersionUID = 1L;

    public guiButtonGroup(AbstractButton... buttons) {
        for (AbstractButton b : buttons)
            add(b);
    }
}
