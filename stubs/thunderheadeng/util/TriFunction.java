// Stand-in for the maker's library interface thunderheadeng.util.TriFunction, written from its callers here.
package thunderheadeng.util;

@FunctionalInterface
public interface TriFunction<A, B, C, R>
{
    R apply(A a, B b, C c);
}
