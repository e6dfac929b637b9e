// Stand-in for the maker's library class thunderheadeng.util.TaskProgress, written from its callers here.
package thunderheadeng.util;

/** The progress of a long task; the callers here only pass it along. */
public class TaskProgress
{
}
