// Stand-in for the maker's library class thunderheadeng.util.WarningReport, written from its callers here.
package thunderheadeng.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Warnings collected during a task, shown as a table of their info types. */
public class WarningReport<W extends IWarning>
{
    private final int d_limit;
    private final List<W> d_warnings = new ArrayList<>();

    /** @param limit most warnings kept, 0 = no limit */
    public WarningReport(Class<W> cls, String[] types, String[] descriptions, int limit)
    {
        d_limit = limit;
    }

    public void addWarning(W warning)
    {
        if (d_limit <= 0 || d_warnings.size() < d_limit) d_warnings.add(warning);
    }

    public List<W> getWarnings() { return Collections.unmodifiableList(d_warnings); }
}
