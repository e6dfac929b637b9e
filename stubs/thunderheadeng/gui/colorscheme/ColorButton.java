// Stand-in for the maker's library class thunderheadeng.gui.colorscheme.ColorButton, written from its callers here.
package thunderheadeng.gui.colorscheme;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.Observable;
import java.util.Observer;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;

/**
 * A button showing a color swatch (empty for null, e.g. mixed colors). A click opens a color
 * chooser; a color chosen there becomes the button's color and is passed to the observers.
 */
@SuppressWarnings("deprecation")
public class ColorButton extends JButton {
    private static final long serialVersionUID = 1L;

    private Color d_color;
    private final Observable d_observers = new Observable() {
        @Override
        public void notifyObservers(Object arg) {
            setChanged();
            super.notifyObservers(arg);
        }
    };

    public ColorButton() {
        setIcon(new Icon() {
            @Override
            public void paintIcon(Component c, Graphics g, int x, int y) {
                if (d_color != null) {
                    g.setColor(d_color);
                    g.fillRect(x, y, getIconWidth(), getIconHeight());
                }
                g.setColor(c.isEnabled() ? Color.DARK_GRAY : Color.LIGHT_GRAY);
                g.drawRect(x, y, getIconWidth() - 1, getIconHeight() - 1);
            }

            @Override
            public int getIconWidth() {
                return 32;
            }

            @Override
            public int getIconHeight() {
                return 14;
            }
        });
        addActionListener(e -> {
            Color c = JColorChooser.showDialog(this, "Choose Color", d_color);
            if (c != null) {
                setColor(c);
                d_observers.notifyObservers(c);
            }
        });
    }

    public Color getColor() {
        return d_color;
    }

    /** Shows {@code color}; observers are not told. */
    public void setColor(Color color) {
        d_color = color;
        repaint();
    }

    public void addObserver(Observer o) {
        d_observers.addObserver(o);
    }
}
