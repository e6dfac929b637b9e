// Stand-in for the maker's library class thunderheadeng.util.Warning, written from its callers here.
package thunderheadeng.util;

/** A warning found while reading, with the action taken about it. */
public class Warning implements IWarning
{
    public final String warning;
    public final String actionTaken;

    public Warning(String warning, String actionTaken)
    {
        this.warning = warning;
        this.actionTaken = actionTaken;
    }

    public static String[] getWarningInfoTypes() { return new String[] { "Warning", "Action Taken" }; }

    public static String[] getWarningInfoDescriptions()
    {
        return new String[] { "What was found", "What was done about it" };
    }

    @Override
    public String[] getWarningInfo() { return new String[] { warning, actionTaken }; }

    @Override
    public String toString() { return warning + ": " + actionTaken; }
}
