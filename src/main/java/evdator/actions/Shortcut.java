package evdator.actions;

/**
 * An action bound to a keystroke that the user can change.
 *
 * @param <T> the action run by the key
 */
public class Shortcut<T extends UIHook>
{
    private final ShortcutInfo d_info;
    private final T d_hook;

    /**
     * Pairs the shortcut's identity and default key with the action the key runs.
     */
    public Shortcut(ShortcutInfo info, T hook)
    {
        d_info = info;
        d_hook = hook;
    }

    /** The id of the shortcut, the key of its keystroke in the user's settings. */
    public String getKey() { return d_info.id; }

    /** The default keystroke, in {@link javax.swing.KeyStroke#getKeyStroke(String)} form. */
    public String getDefaultKeystroke() { return d_info.getDefaultKeystroke(); }

    public T getHook() { return d_hook; }
}
