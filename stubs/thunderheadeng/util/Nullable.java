// Stand-in for the maker's library class thunderheadeng.util.Nullable, written from its callers here.
package thunderheadeng.util;

/** A value that may be null, so that an Optional can tell "null" from "absent". */
public final class Nullable<T>
{
    public final T val;

    private Nullable(T val) { this.val = val; }

    public static <T> Nullable<T> of(T val) { return new Nullable<>(val); }
}
