// Stand-in for the maker's library class thunderheadeng.gui.guiRadioButton, written from its callers here.
package thunderheadeng.gui;

import javax.swing.JRadioButton;

/** A radio button that is marked modified (with its Modifiable container) when its state changes. */
public class guiRadioButton extends JRadioButton implements Modifiable {
    private static final long serialVersionUID = 1L;

    public guiRadioButton(String text) {
        super(text);
        addItemListener(e -> setModified(true));
    }
}
