// Stand-in for the maker's library class thunderheadeng.gui.Modifiable, written from its callers here.
package thunderheadeng.gui;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Something that knows whether it was changed since it was last loaded. A change marks the
 * nearest Modifiable container modified too; clearing a container clears everything inside it.
 */
public interface Modifiable {
    /** A widget keeps its flag as a client property; a change marks its container too. */
    default void setModified(boolean modified) {
        ((JComponent) this).putClientProperty(Modifiable.class, modified);
        if (modified)
            markAncestor((Component) this);
    }

    default boolean isModified() {
        return Boolean.TRUE.equals(((JComponent) this).getClientProperty(Modifiable.class));
    }

    /** Marks the nearest Modifiable ancestor of {@code c} modified. */
    static void markAncestor(Component c) {
        Container p = SwingUtilities.getAncestorOfClass(Modifiable.class, c);
        if (p != null)
            ((Modifiable) p).setModified(true);
    }

    /** Clears the modified flag of every Modifiable inside {@code c}. */
    static void clearAll(Container c) {
        for (Component ch : c.getComponents()) {
            if (ch instanceof Modifiable m)
                m.setModified(false);
            else if (ch instanceof Container cc)
                clearAll(cc);
        }
    }
}
