package evdator.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;

import thunderheadeng.util.IPropertySet;
import thunderheadeng.util.PropertySet;

/**
 * A set of properties that tells its listeners which properties changed: the base of the builders
 * behind the creation tools. Changes made between {@link #pause()} and {@link #resume()} are told
 * together; {@link #lock()} keeps a change from starting while another is being made.
 */
public class MerlinProps implements IPropertySet
{
    private final PropertySet d_values = new PropertySet();
    private final List<BiConsumer<MerlinProps, Set<Object>>> d_listeners = new ArrayList<>();
    /**
     * Outside a dispatch the changed set is empty, so aPropChanged is false.
     */
    private Set<Object> d_pending = new LinkedHashSet<>(), d_changed = Set.of();
    private int d_paused;
    private boolean d_locked;

    @Override
    public <T> void set(Prop<T> prop, T val)
    {
        d_values.set(prop, val);
        firePropChanged(prop);
    }

    @Override
    public <T> T get(Prop<T> prop) { return d_values.get(prop); }

    @Override
    public <T> void remove(Prop<T> prop)
    {
        d_values.remove(prop);
        firePropChanged(prop);
    }

    @Override
    public <T> boolean isDefined(Prop<T> prop) { return d_values.isDefined(prop); }

    /** Takes the lock for a change; false if a change holds it already. */
    public boolean lock()
    {
        // Not reentrant: a second lock fails even for the holder; release frees it
        // unconditionally.
        if (d_locked)
            return false;
        d_locked = true;
        return true;
    }

    public void release() { d_locked = false; }

    /** Holds back the change reports until the matching {@link #resume()}. */
    public void pause() { d_paused++; }

    public void resume()
    {
        // Only the outermost resume dispatches: pause, pause, resume leaves the count at 1, with
        // nothing told.
        if (--d_paused == 0)
            dispatch();
    }

    /** Reports a change of the property (or of any other key) to the listeners. */
    public void firePropChanged(Object prop)
    {
        // A set, so a key changed several times while paused is reported once, in order of its
        // first change.
        d_pending.add(prop);
        if (d_paused == 0)
            dispatch();
    }

    /** While the listeners are told of changes: true if the property is among them. */
    public boolean aPropChanged(Object prop) { return d_changed.contains(prop); }

    /** Adds a listener, told of this set and the keys changed. */
    public void addListener(BiConsumer<MerlinProps, Set<Object>> l) { d_listeners.add(l); }

    public void removeListener(BiConsumer<MerlinProps, Set<Object>> l) { d_listeners.remove(l); }

    private void dispatch()
    {
        if (d_pending.isEmpty())
            return;
        Set<Object> before = d_changed;
        // A fresh pending set is in place before the listeners run, so a change made by a listener
        // is dispatched as its own nested batch; the finally block restores the outer batch.
        d_changed = d_pending;
        d_pending = new LinkedHashSet<>();
        try
        {
            // A copy, so listeners may add or remove listeners while being told.
            for (BiConsumer<MerlinProps, Set<Object>> l : new ArrayList<>(d_listeners))
                l.accept(this, d_changed);
        }
        finally
        {
            d_changed = before;
        }
    }
}
