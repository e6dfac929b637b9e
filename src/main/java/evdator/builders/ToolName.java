package evdator.builders;

import evdator.Intl;

/**
 * The names of the creation tools, as shown to the user.
 */
public enum ToolName
{
    NEW_FLOW_PATH("New Flow Path");

    /**
     * Kept untranslated; get translates it on each call.
     */
    private final String d_name;

    ToolName(String name) { d_name = name; }

    /** The translated name. */
    public String get() { return Intl.intl(d_name); }
}
