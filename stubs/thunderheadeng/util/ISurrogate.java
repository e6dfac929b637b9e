// Stand-in for the maker's library interface thunderheadeng.util.ISurrogate, written from its callers here.
package thunderheadeng.util;

/** An object that can tell whether another stands for the same thing. */
public interface ISurrogate
{
    boolean surrogateEquals(Object comparable);
}
