// Stand-in for the maker's library class thunderheadeng.gui.guiPanel, written from its callers here.
package thunderheadeng.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;

/**
 * A panel that is Modifiable: a change in a field inside it marks it modified, and clearing it
 * clears every field inside. Enabling and validating reach all nested components.
 */
@SuppressWarnings("deprecation")
public class guiPanel extends JPanel implements Modifiable {
    private static final long serialVersionUID = 1L;

    private boolean d_modified;
    private final Observable d_observers = new Observable() {
        @Override
        public void notifyObservers(Object arg) {
            setChanged();
            super.notifyObservers(arg);
        }
    };

    public guiPanel() {
    }

    public guiPanel(LayoutManager layout) {
        super(layout);
    }

    /** Sets the flag; true also marks the enclosing Modifiable, false clears everything inside. Observers hear of each change. */
    @Override
    public void setModified(boolean modified) {
        boolean changed = modified != d_modified;
        d_modified = modified;
        if (modified)
            Modifiable.markAncestor(this);
        else
            Modifiable.clearAll(this);
        if (changed)
            d_observers.notifyObservers(this);
    }

    @Override
    public boolean isModified() {
        return d_modified;
    }

    public void addObserver(Observer o) {
        d_observers.addObserver(o);
    }

    public void removeObserver(Observer o) {
        d_observers.deleteObserver(o);
    }

    /** Enables or disables this panel and everything in it; a component linked by LinkStatus stays off while its selector is off. */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        enableAll(this, enabled);
    }

    private static void enableAll(Container c, boolean enabled) {
        for (Component ch : c.getComponents()) {
            boolean on = enabled && LinkStatus.allows(ch);
            ch.setEnabled(on);
            if (!(ch instanceof guiPanel) && ch instanceof Container cc)
                enableAll(cc, on);
        }
    }

    /**
     * Checks every value field inside (nested panels through their own validateData); with
     * {@code allowModify} pending edits are committed. Shows a message if {@code showWarn}.
     */
    public boolean validateData(boolean showWarn, boolean allowModify) {
        return validateAll(this, showWarn, allowModify);
    }

    private static boolean validateAll(Container c, boolean showWarn, boolean allowModify) {
        for (Component ch : c.getComponents()) {
            boolean ok;
            if (ch instanceof guiPanel p)
                ok = p.validateData(showWarn, allowModify);
            else if (ch instanceof ValueField<?> f)
                ok = f.validateData(showWarn, allowModify);
            else
                ok = !(ch instanceof Container cc) || validateAll(cc, showWarn, allowModify);
            if (!ok)
                return false;
        }
        return true;
    }
}
