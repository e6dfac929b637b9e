package evdator.data;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The objects selected in the model; every change is posted as {@link EvdatorData#SELECTION_CHANGED}.
 */
public class MerlinSelectionModel
{
    private final EvdatorData d_data;
    /**
     * Keeps selection order and ignores duplicates; getSelected keeps that order.
     */
    private final Set<Object> d_selected = new LinkedHashSet<>();

    public MerlinSelectionModel(EvdatorData data) { d_data = data; }

    /** The selected objects of the class. */
    public <T> Set<T> getSelected(Class<T> cls)
    {
        // A new set each call; changing it does not change the selection.
        return d_selected.stream().filter(cls::isInstance).map(cls::cast).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /** True if exactly one object is selected and it is of one of the classes. */
    public boolean isSingleExclusive(Class<?>... classes)
    {
        // With no classes given this is false.
        if (d_selected.size() != 1)
            return false;
        Object obj = d_selected.iterator().next();
        for (Class<?> cls : classes)
            if (cls.isInstance(obj))
                return true;
        return false;
    }

    /** Makes the object the only one selected. */
    public void set(Object obj)
    {
        // Fires even if the object was already the only one selected.
        d_selected.clear();
        d_selected.add(obj);
        changed();
    }

    public void add(Object obj)
    {
        // Only a real change fires an event; the same holds for selectAll, deselect and clear.
        if (d_selected.add(obj))
            changed();
    }

    public void selectAll(Collection<?> objs)
    {
        if (d_selected.addAll(objs))
            changed();
    }

    public void deselect(Object obj)
    {
        if (d_selected.remove(obj))
            changed();
    }

    public void clear()
    {
        if (!d_selected.isEmpty())
        {
            d_selected.clear();
            changed();
        }
    }

    /**
     * Goes through fire, so it is held back during a write lock like any other change.
     */
    private void changed() { d_data.fire(EvdatorData.class, EvdatorData.SELECTION_CHANGED); }
}
