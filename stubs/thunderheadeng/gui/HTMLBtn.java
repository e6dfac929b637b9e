// Stand-in for the maker's library class thunderheadeng.gui.HTMLBtn, written from its callers here.
package thunderheadeng.gui;

import java.awt.event.ActionListener;

import javax.swing.JButton;

/** A button whose text is HTML (entities such as {@code &rarr;} are shown as characters). */
public class HTMLBtn extends JButton {
    private static final long serialVersionUID = 1L;

    public HTMLBtn(String html) {
        super(html);
    }

    /** Shows {@code html}; {@link #getText()} returns it wrapped in html tags. */
    @Override
    public void setText(String html) {
        super.setText("<html>" + html + "</html>");
    }

    /** Removes every action listener. */
    public void clearListeners() {
        for (ActionListener l : getActionListeners())
            removeActionListener(l);
    }
}
