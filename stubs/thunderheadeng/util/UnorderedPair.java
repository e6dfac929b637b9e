// Stand-in for the maker's library class thunderheadeng.util.UnorderedPair, written from its callers here.
package thunderheadeng.util;

import java.util.Objects;

/** Two values whose order does not matter for equality. */
public class UnorderedPair<A, B>
{
    public final A v1;
    public final B v2;

    public UnorderedPair(A v1, B v2)
    {
        this.v1 = v1;
        this.v2 = v2;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof UnorderedPair)) return false;
        UnorderedPair<?, ?> p = (UnorderedPair<?, ?>) o;
        return (Objects.equals(v1, p.v1) && Objects.equals(v2, p.v2)) || (Objects.equals(v1, p.v2) && Objects.equals(v2, p.v1));
    }

    @Override
    public int hashCode() { return Objects.hashCode(v1) + Objects.hashCode(v2); }
}
