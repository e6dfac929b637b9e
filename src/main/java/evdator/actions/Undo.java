package evdator.actions;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import evdator.data.Composite;
import evdator.data.EvdatorData;
import evdator.data.ICompElement;
import evdator.data.IRestorable;
import evdator.data.NamedMerlinObj;

/**
 * The app's undo history: steps of entries, each opened with {@link #begin(String)} and closed with
 * {@link #end(EvdatorData)}; nested begin/end pairs join the outer step.
 */
public final class Undo
{
    /** A change that can be taken back and made again. */
    private interface Entry
    {
        /**
         * Called with undo true when a step is taken back and false when it is made again; the
         * entries here swap stored and current state, so one body serves both directions.
         */
        void apply(EvdatorData md, boolean undo);
    }

    private record Step(String name, List<Entry> entries) { }

    /**
     * One history for the whole app, not per model; s_open is the step being filled and s_depth
     * counts the begin calls not yet ended.
     */
    private static final Deque<Step> s_undo = new ArrayDeque<>(), s_redo = new ArrayDeque<>();
    private static Step s_open;
    private static int s_depth;

    private Undo() { }

    /** Opens a step, or joins the one already open. */
    public static void begin(String name)
    {
        // Only the outermost begin creates the step, so the outer step's name wins over those of
        // nested calls.
        if (s_depth++ == 0)
            s_open = new Step(name, new ArrayList<>());
    }

    /** Closes the step; the outermost end keeps it, if it holds entries, and clears the redo stack. */
    public static void end(EvdatorData md)
    {
        // Inner ends only lower the depth. An outermost end with no entries keeps nothing: the
        // undo stack is untouched and redo steps survive.
        if (--s_depth > 0 || s_open.entries.isEmpty())
            return;
        // A new change makes the steps taken back no longer apply, so redo is emptied.
        s_undo.push(s_open);
        s_redo.clear();
        s_open = null;
    }

    private static void insert(EvdatorData md, Entry entry)
    {
        // Outside any begin this makes a one-entry step with an empty name; inside one, the entry
        // joins the open step.
        begin("");
        s_open.entries.add(entry);
        end(md);
    }

    /** Records the state of the object, restored on undo. */
    public static void insertUndoEntry_restore(EvdatorData md, IRestorable obj)
    {
        insert(md, new Entry()
        {
            // These initializers run when the entry is made, so the state kept is the one before
            // the caller's change; callers must record first, then change.
            Object d_state = obj.getRestoreObj();
            String d_name = obj instanceof NamedMerlinObj n ? n.getName() : null;

            @Override
            public void apply(EvdatorData md, boolean undo)
            {
                // Swaps stored and current state, so the next apply in either direction puts back
                // the other one.
                Object state = obj.getRestoreObj();
                obj.restoreFrom(d_state);
                d_state = state;
                if (obj instanceof NamedMerlinObj n)
                {
                    String name = n.getName();
                    n.setName(d_name);
                    d_name = name;
                }
            }
        });
    }

    /** Records the value of the property on each object, set back on undo. */
    public static void insertUndoEntry_propRestore(EvdatorData md, List<?> objs, Object prop)
    {
        // Values are read now, before the change, and kept by index, so objs must keep the same
        // order and size afterwards.
        List<Object> values = new ArrayList<>();
        objs.forEach(obj -> values.add(getProp(obj, prop)));
        insert(md, (vd, undo) -> {
            for (int i = 0; i < objs.size(); i++)
            {
                Object value = getProp(objs.get(i), prop);
                setProp(objs.get(i), prop, values.get(i));
                values.set(i, value);
            }
        });
    }

    /** Records that the object was inserted into the parent at the index. */
    public static void insertUndoEntry_added(EvdatorData md, Composite<?> parent, int index, ICompElement obj)
    {
        // Undoing an addition removes the object; redoing inserts it again at the same index.
        insert(md, (vd, undo) -> move(vd, parent, index, obj, !undo));
    }

    /** Records that the object was removed from the parent, where it was at the index. */
    public static void insertUndoEntry_removed(EvdatorData md, Composite<?> parent, int index, ICompElement obj)
    {
        // The reverse of an addition: undo inserts the object again, redo removes it.
        insert(md, (vd, undo) -> move(vd, parent, index, obj, undo));
    }

    private static void move(EvdatorData md, Composite<?> parent, int index, ICompElement obj, boolean insert)
    {
        if (insert)
            AddObject.insert(parent, index, obj);
        else
        {
            // A removed object also leaves the selection, so nothing selected is outside the
            // model.
            parent.remove(obj);
            md.selection.deselect(obj);
        }
    }

    private static Object getProp(Object obj, Object prop)
    {
        // Visibility goes through Visibility for drawable and named objects; any other object must
        // be an ICompElement or the cast fails.
        Boolean visible = prop == EvdatorData.VISIBILITY ? Visibility.isVisible(obj) : null;
        return visible != null ? visible : ((ICompElement) obj).getProperty(prop);
    }

    private static void setProp(Object obj, Object prop, Object value)
    {
        if (prop == EvdatorData.VISIBILITY && Visibility.isVisible(obj) != null)
            Visibility.setVisible(obj, (Boolean) value);
        else
            ((ICompElement) obj).setProperty(prop, value);
    }

    /** Takes back the last step. */
    public static void undo(EvdatorData md) { replay(md, s_undo, s_redo, true); }

    /** Makes the last step taken back again. */
    public static void redo(EvdatorData md) { replay(md, s_redo, s_undo, false); }

    private static void replay(EvdatorData md, Deque<Step> from, Deque<Step> to, boolean undo)
    {
        if (from.isEmpty())
            return;
        Step step = from.pop();
        // The lock holds back change events until every entry has run, so observers get the whole
        // step as one batch.
        try (EvdatorData.WriteLock lock = md.lockWrite())
        {
            // Copied so reversing leaves the stored order alone; undo runs the entries last to
            // first, taking back later changes before earlier ones.
            List<Entry> entries = new ArrayList<>(step.entries);
            if (undo)
                Collections.reverse(entries);
            entries.forEach(e -> e.apply(md, undo));
            md.modified = true;
        }
        // If an entry throws, the step has already been popped and is not pushed to the other
        // stack.
        to.push(step);
    }

    /** Forgets the history, as when another model is opened or a new one started. */
    public static void clear()
    {
        // An open step and its depth are left as they are.
        s_undo.clear();
        s_redo.clear();
    }
}
