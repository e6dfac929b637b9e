package evdator;

/**
 * Translation of the program's user interface strings. Only the built-in language is shipped, so
 * each string is its own translation.
 */
public final class Intl
{
    /**
     * Static use only. intl returns its argument unchanged.
     */
    private Intl() { }

    /** Returns the translation of the given string. */
    public static String intl(String str) { return str; }
}
