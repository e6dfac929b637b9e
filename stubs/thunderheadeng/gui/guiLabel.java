// Stand-in for the maker's library class thunderheadeng.gui.guiLabel, written from its callers here.
package thunderheadeng.gui;

import javax.swing.JLabel;

/** A label. */
public class guiLabel extends JLabel {
    private static final long serialVersionUID = 1L;

    public guiLabel(String text) {
        super(text);
    }
}
