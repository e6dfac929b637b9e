// Stand-in for the maker's library class thunderheadeng.util.NameGenerator, written from its callers here.
package thunderheadeng.util;

import java.io.Serializable;

/** Suggests names "base n", n one past the highest n registered so far. */
public class NameGenerator implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String d_base;
    private int d_next = 1;

    public NameGenerator(String baseName) { d_base = baseName; }

    public String getBaseName() { return d_base; }

    public void setBaseName(String baseName) { d_base = baseName; }

    /** The next free name; it stays the same until a name is registered. */
    public String generateName() { return d_base + " " + d_next; }

    /** Marks a name as taken. */
    public void registerName(String name)
    {
        String prefix = d_base + " ";
        if (name == null || !name.startsWith(prefix)) return;
        try { d_next = Math.max(d_next, Integer.parseInt(name.substring(prefix.length())) + 1); }
        catch (NumberFormatException e) { /* not a generated name */ }
    }

    public void reset() { d_next = 1; }
}
