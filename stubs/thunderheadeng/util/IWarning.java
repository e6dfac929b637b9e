// Stand-in for the maker's library interface thunderheadeng.util.IWarning, written from its callers here.
package thunderheadeng.util;

/** A warning of a report: one text per info type of the report. */
public interface IWarning
{
    String[] getWarningInfo();
}
