// Stand-in for the maker's library interface thunderheadeng.util.QuadFunction, written from its callers here.
package thunderheadeng.util;

@FunctionalInterface
public interface QuadFunction<A, B, C, D, R>
{
    R apply(A a, B b, C c, D d);
}
