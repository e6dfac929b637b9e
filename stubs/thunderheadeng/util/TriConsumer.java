// Stand-in for the maker's library interface thunderheadeng.util.TriConsumer, written from its callers here.
package thunderheadeng.util;

@FunctionalInterface
public interface TriConsumer<A, B, C>
{
    void accept(A a, B b, C c);
}
