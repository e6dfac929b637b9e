// Stand-in for the maker's library interface thunderheadeng.util.ICyclicSurrogate, written from its callers here.
package thunderheadeng.util;

import java.util.HashSet;

/** Equality through a graph that may loop back; {@code comparedSet} holds pairs already being compared. */
public interface ICyclicSurrogate
{
    boolean cyclicEquals(Object comparable, HashSet<UnorderedPair<Object, Object>> comparedSet);
}
