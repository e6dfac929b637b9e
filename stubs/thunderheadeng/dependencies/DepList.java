// Stand-in for the maker's library class thunderheadeng.dependencies.DepList, written from its callers here.
package thunderheadeng.dependencies;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** The objects an object depends on, each with its link strength, filled by {@code takeDepSnapshot}. */
public class DepList {
    private final Map<Object, DLink> d_links = new LinkedHashMap<>();

    /** Adds a dependency on {@code obj} (null is no dependency); STRONG wins over WEAK for the same object. */
    public void add(DLink link, Object obj) {
        if (obj != null) {
            d_links.merge(obj, link, (a, b) -> a == DLink.STRONG ? a : b);
        }
    }

    /** Dependencies in adding order. */
    public Map<Object, DLink> getLinks() {
        return Collections.unmodifiableMap(d_links);
    }
}
