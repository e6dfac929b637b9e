// Stand-in for the maker's library class thunderheadeng.io.TableBuilder, written from its callers here.
package thunderheadeng.io;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** Text table: cells padded to their column's widest cell, one space between columns. */
public class TableBuilder
{
    private final List<List<String>> d_rows = new ArrayList<>();
    private List<String> d_row = new ArrayList<>();
    private Predicate<String> d_leftAlign = s -> false;

    /** Cells for which the rule is true are left-aligned, the others right-aligned. */
    public void setLeftAlignRule(Predicate<String> rule) { d_leftAlign = rule; }

    public void add(String cell) { d_row.add(cell); }

    public void nextRow()
    {
        d_rows.add(d_row);
        d_row = new ArrayList<>();
    }

    /** The rows joined by "\n" (no trailing newline, no trailing spaces); clears the table. */
    public String flush()
    {
        if (!d_row.isEmpty()) nextRow();
        List<Integer> widths = new ArrayList<>();
        for (List<String> row : d_rows)
            for (int i = 0; i < row.size(); i++)
            {
                if (i == widths.size()) widths.add(0);
                widths.set(i, Math.max(widths.get(i), row.get(i).length()));
            }
        StringBuilder sb = new StringBuilder();
        for (int r = 0; r < d_rows.size(); r++)
        {
            if (r > 0) sb.append('\n');
            StringBuilder line = new StringBuilder();
            List<String> row = d_rows.get(r);
            for (int i = 0; i < row.size(); i++)
            {
                String cell = row.get(i);
                String pad = " ".repeat(widths.get(i) - cell.length());
                if (i > 0) line.append(' ');
                line.append(d_leftAlign.test(cell) ? cell + pad : pad + cell);
            }
            sb.append(line.toString().stripTrailing());
        }
        d_rows.clear();
        return sb.toString();
    }
}
