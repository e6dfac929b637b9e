package evdator.data;

import java.util.Optional;

import thunderheadeng.gui.IDomainObject;
import thunderheadeng.util.IPropertySet;
import thunderheadeng.util.Nullable;

/**
 * An object of the model: it knows its parent and reports its changes to the model it belongs to.
 */
public interface IMerlinObj extends IDomainObject
{
    /** Returned by property getters for a property the object does not have. */
    Object NOT_SUPPORTED = IPropertySet.NOT_SUPPORTED;

    /** The object holding this one (a {@link Composite} or the {@link EvdatorData}), or null. */
    Object getParent();

    /**
     * Sets only the link; it does not add this object to the parent's members.
     */
    void setParent(Object parent);

    /** Reports a change of this object, with the keys of what changed. */
    void changedEvt(Object... changeKeys);

    /** Holds back change reports until the matching {@link #resumeUpdates()}. */
    void pauseUpdates();

    /**
     * Each call must match an earlier pauseUpdates.
     */
    void resumeUpdates();

    /** The value of a property, empty if the object does not have it. */
    default <T> Optional<Nullable<T>> getNullableProp(IPropertySet.Prop<T> prop) { return Optional.empty(); }

    /** The model this object belongs to, found through its parents, or null. */
    default Object getDomain()
    {
        // Walks up through model objects; the first parent that is not one is the model, or null
        // for a detached object. Parents must not form a cycle or this never returns.
        Object parent = getParent();
        while (parent instanceof IMerlinObj)
            parent = ((IMerlinObj) parent).getParent();
        return parent;
    }
}
