package evdator.actions;

import evdator.data.Composite;
import evdator.data.EvdatorData;
import evdator.data.ICompElement;

/**
 * Adds an object to the model as an undoable change.
 */
public final class AddObject
{
    private AddObject() { }

    /** Inserts the object into the parent at the index (-1 or past the end: appended). */
    public static void add(EvdatorData md, Composite<?> parent, int index, ICompElement obj)
    {
        // The insertion and its undo entry are one change under the write lock.
        try (EvdatorData.WriteLock lock = md.lockWrite())
        {
            insert(parent, index, obj);
            // The index is read back after insertion, since an append, or an extended add, decides
            // where the object lands.
            Undo.insertUndoEntry_added(md, parent, parent.indexOf(obj), obj);
        }
    }

    /** Appending goes through {@link Composite#add(ICompElement)}, which some roots extend. */
    static void insert(Composite<?> parent, int index, ICompElement obj)
    {
        // An index equal to the size also appends through add(obj).
        if (index < 0 || index >= parent.getMembers().size())
            parent.add(obj);
        else
            parent.add(index, obj);
    }
}
