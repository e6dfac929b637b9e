// Stand-in for the maker's library class thunderheadeng.gui.IEditor, written from its callers here.
package thunderheadeng.gui;

import java.util.Observer;

/** An editor panel for one data object at a time. */
public interface IEditor<T> {
    /** Shows {@code obj} (null disables the editor). */
    void init(T obj);

    boolean isModified();

    /** Writes the edits into {@code obj} and returns it. */
    T commit(T obj);

    guiPanel getEditorPanel();

    /** Observers hear of each change of the editor's modified state. */
    void addObserver(Observer o);

    void removeObserver(Observer o);
}
