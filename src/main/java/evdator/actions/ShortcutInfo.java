package evdator.actions;

import java.util.Map;

/**
 * The identity of a keyboard shortcut: its id, the menu category it belongs to and its default key.
 */
public class ShortcutInfo
{
    /**
     * One category for each top-level menu of the main window.
     */
    public enum Category { FILE, EDIT, MODEL, RESULTS, HELP }

    /** Default keystrokes (in {@link javax.swing.KeyStroke#getKeyStroke(String)} form) by id. */
    private static final Map<String, String> DEFAULT_KEYS = Map.of(
        "editWeather", "ctrl shift W",
        "editWindProfile", "ctrl shift P");

    public final String id;
    public final Category category;

    /**
     * An id not in the default table gives a shortcut with no default keystroke.
     */
    public ShortcutInfo(String id, Category category)
    {
        this.id = id;
        this.category = category;
    }

    /** The default keystroke, or null if there is none. */
    public String getDefaultKeystroke() { return DEFAULT_KEYS.get(id); }
}
