/*
 * Deletes elements as one undo group. It keeps only elements inside a composite, asks the user
 * when told to, and gathers the targets with everything under target groups. Each delete handler
 * sees that set, then each target is removed from its parent and the whole set is deselected.
 */
package evdator.actions;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

import evdator.EvdatorApp;
import evdator.Intl;
import evdator.data.Composite;
import evdator.data.EvdatorData;
import evdator.data.ICompElement;
import evdator.feature.comps.IDeleteHandler;

/**
 * Deletes model objects as one undoable step.
 */
public final class Delete
{
    public enum DelStatus { SUCCESS, CANCELLED, NOTHING_TO_DELETE }

    private Delete() { }

    /**
     * Removes the objects from their groups, after asking the user when {@code ask}. The delete
     * handlers see them, with the members of deleted groups, before they are removed.
     */
    public static DelStatus uiDelete(EvdatorApp app, EvdatorData md, Set<?> objs, boolean ask)
    {
        List<ICompElement> targets = new ArrayList<>();
        // Non-elements and elements outside a composite are skipped; if none remain, the user is
        // not asked.
        for (Object obj : objs)
            if (obj instanceof ICompElement e && e.getParent() instanceof Composite)
                targets.add(e);
        if (targets.isEmpty())
            return DelStatus.NOTHING_TO_DELETE;
        if (ask)
        {
            // A single target is named; two targets give "Delete 2 objects?".
            String msg = targets.size() == 1 ? String.format(Intl.intl("Delete \"%s\"?"), targets.get(0).getName())
                : String.format(Intl.intl("Delete %d objects?"), targets.size());
            if (JOptionPane.showConfirmDialog(app.getMainFrame(), msg, Intl.intl("Delete"),
                JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
                return DelStatus.CANCELLED;
        }
        Set<Object> deleted = new LinkedHashSet<>(targets);
        for (ICompElement e : targets)
            if (e instanceof Composite<?> group)
                deleted.addAll(group.flatten(Object.class));
        // Undo.end runs in finally, so the undo group closes even when a handler or a removal
        // throws, and the lock is released after it.
        try (EvdatorData.WriteLock lock = md.lockWrite())
        {
            Undo.begin(Intl.intl("Delete"));
            try
            {
                for (IDeleteHandler handler : app.getComponents(IDeleteHandler.class))
                    handler.beforeDelete(md, deleted);
                for (ICompElement e : targets)
                {
                    // Checked again because the handlers ran in between; an element no longer
                    // inside a composite is skipped.
                    if (!(e.getParent() instanceof Composite<?> parent))
                        continue;
                    // Taken before removal so undo can put the element back at its place.
                    int index = parent.indexOf(e);
                    parent.remove(e);
                    Undo.insertUndoEntry_removed(md, parent, index, e);
                }
                deleted.forEach(md.selection::deselect);
            }
            finally
            {
                Undo.end(md);
            }
        }
        return DelStatus.SUCCESS;
    }
}
