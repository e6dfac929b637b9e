// Stand-in for the maker's library class thunderheadeng.gui.guiProgressMonitor, written from its callers here.
package thunderheadeng.gui;

import thunderheadeng.util.TaskProgress;

/** Progress monitor; here only its task type is used. */
public class guiProgressMonitor
{
    /** A task run under a progress monitor, reporting through its progress. */
    public interface PMRunnable
    {
        void run(TaskProgress progress) throws Exception;
    }
}
