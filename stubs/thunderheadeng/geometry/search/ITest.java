// Stand-in for the maker's library interface thunderheadeng.geometry.search.ITest, written from its callers here.
package thunderheadeng.geometry.search;

import thunderheadeng.geometry.AABox;

/** A search region for spatial look-ups. */
public interface ITest {
    /** True when an object with these bounds lies within dist of the region. */
    boolean test(AABox bounds, double dist);
}
