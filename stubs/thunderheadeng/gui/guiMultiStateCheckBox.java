// Stand-in for the maker's library class thunderheadeng.gui.guiMultiStateCheckBox, written from its callers here.
package thunderheadeng.gui;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.UIManager;

/**
 * A check box with a third, mixed state (value null, drawn as a dash) for a selection whose
 * objects disagree. A click leaves the mixed state for checked.
 */
public class guiMultiStateCheckBox extends JCheckBox implements Modifiable {
    private static final long serialVersionUID = 1L;

    private boolean d_mixed;

    public guiMultiStateCheckBox(String text) {
        super(text);
        Icon box = UIManager.getIcon("CheckBox.icon");
        setIcon(new Icon() {
            @Override
            public void paintIcon(Component c, Graphics g, int x, int y) {
                box.paintIcon(c, g, x, y);
                if (d_mixed) {
                    g.setColor(c.isEnabled() ? c.getForeground() : UIManager.getColor("CheckBox.disabledText"));
                    g.fillRect(x + box.getIconWidth() / 4, y + box.getIconHeight() / 2 - 1, box.getIconWidth() / 2, 2);
                }
            }

            @Override
            public int getIconWidth() {
                return box.getIconWidth();
            }

            @Override
            public int getIconHeight() {
                return box.getIconHeight();
            }
        });
        addItemListener(e -> {
            d_mixed = false;
            setModified(true);
        });
    }

    /** TRUE, FALSE, or null when mixed. */
    public Boolean getValue() {
        return d_mixed ? null : isSelected();
    }

    /** Shows {@code value}; null shows the mixed state. */
    public void setValue(Boolean value) {
        setSelected(Boolean.TRUE.equals(value));
        d_mixed = value == null;
        repaint();
    }
}
