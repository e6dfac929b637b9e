// Stand-in for the maker's library class thunderheadeng.util.Filters, written from its callers here.
package thunderheadeng.util;

import java.util.Collection;
import java.util.function.Predicate;

public final class Filters
{
    private Filters() { }

    /** True for objects not in {@code c}. */
    public static <T> Predicate<T> reject(Collection<? extends T> c) { return t -> !c.contains(t); }
}
