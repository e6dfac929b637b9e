// Stand-in for the maker's library class thunderheadeng.gui.guiCheckBox, written from its callers here.
package thunderheadeng.gui;

import javax.swing.JCheckBox;

/** A check box that is marked modified (with its Modifiable container) when its state changes. */
public class guiCheckBox extends JCheckBox implements Modifiable {
    private static final long serialVersionUID = 1L;

    private boolean d_modified;

    public guiCheckBox(String text) {
        super(text);
        addItemListener(e -> setModified(true));
    }

    @Override
    public void setModified(boolean modified) {
        d_modified = modified;
        if (modified)
            Modifiable.markAncestor(this);
    }

    @Override
    public boolean isModified() {
        return d_modified;
    }
}
