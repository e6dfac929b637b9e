// Stand-in for the maker's library class thunderheadeng.gui.LinkStatus, written from its callers here.
package thunderheadeng.gui;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

/** Ties the enabled state of components to a check box or radio button. */
public final class LinkStatus {
    private LinkStatus() {
    }

    /** Enables {@code comps} only while {@code selector} is selected and enabled. */
    public static void link(AbstractButton selector, Component... comps) {
        Runnable update = () -> {
            for (Component c : comps)
                c.setEnabled(selector.isEnabled() && selector.isSelected());
        };
        for (Component c : comps) {
            if (c instanceof JComponent j)
                j.putClientProperty(LinkStatus.class, selector);
        }
        selector.addItemListener(e -> update.run());
        selector.addPropertyChangeListener("enabled", e -> update.run());
        update.run();
    }

    /** False if {@code c} is linked to a selector that is not selected. */
    static boolean allows(Component c) {
        return !(c instanceof JComponent j && j.getClientProperty(LinkStatus.class) instanceof AbstractButton b)
                || b.isSelected();
    }
}
