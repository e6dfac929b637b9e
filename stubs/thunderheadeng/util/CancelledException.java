// Stand-in for the maker's library class thunderheadeng.util.CancelledException, written from its callers here.
package thunderheadeng.util;

/** Thrown when the user cancels a task. */
public class CancelledException extends Exception
{
    private static final long serialVersionUID = 1L;
}
