package evdator.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import evdator.EvdatorApp;

/**
 * A Swing action that runs an {@link AMerlinOp} on the app's model; usable in buttons and menus.
 * A '&amp;' in the name (the mnemonic mark) is not shown.
 */
public class UIHook extends AbstractAction
{
    private static final long serialVersionUID = 1L;

    /**
     * The op is not serialized, so a deserialized hook has a null op.
     */
    private final transient AMerlinOp d_op;

    public UIHook(AMerlinOp op, String name)
    {
        // Drops the first '&' before a word character: "&Open" becomes "Open". A trailing '&'
        // stays.
        super(name.replaceFirst("&(?=\\w)", ""));
        d_op = op;
    }

    public UIHook(AMerlinOp op, String name, Icon icon, int mnemonic)
    {
        this(op, name);
        putValue(SMALL_ICON, icon);
        // The mnemonic is stored as an Integer key code.
        putValue(MNEMONIC_KEY, mnemonic);
    }

    public String getName() { return (String) getValue(NAME); }

    /** A new menu item for this action. */
    public JMenuItem getMenuItem() { return new JMenuItem(this); }

    /** Sets the accelerator key shown on the menu items of this action. */
    public void setKeyStroke(KeyStroke keyStroke) { putValue(ACCELERATOR_KEY, keyStroke); }

    @Override
    public void actionPerformed(ActionEvent e) { run(getComponent(e), getName(), d_op, 0); }

    /** Runs the op with the app and its model; the source, name and flags are not used. */
    public static void run(Component src, String name, AMerlinOp op, int flags)
    {
        // Uses the global app, so actions work only after EvdatorApp.start.
        op.run(EvdatorApp.getApp(), EvdatorApp.getAppData());
    }

    /** The component the event came from, or null. */
    public static Component getComponent(EventObject evt)
    {
        // Null for events whose source is not a component, such as timers.
        return evt != null && evt.getSource() instanceof Component c ? c : null;
    }
}
