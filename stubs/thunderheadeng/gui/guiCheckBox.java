// Stand-in for the maker's library class thunderheadeng.gui.guiCheckBox, written from its callers here.
package thunderheadeng.gui;

import javax.swing.JCheckBox;

/** A check box that is marked modified (with its Modifiable container) when its state changes. */
public class guiCheckBox extends JCheckBox implements Modifiable {
    private static final long serialVersionUID = 1L;

    public guiCheckBox(String text) {
        super(text);
        addItemListener(e -> setModified(true));
    }
}
