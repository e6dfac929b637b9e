// Stand-in for the maker's library interface thunderheadeng.util.IEventRecord, written from its callers here.
package thunderheadeng.util;

import java.util.Set;

/** What changed in one event channel, or in several merged: change keys and changed/added/removed objects. */
public interface IEventRecord<T> {
    /** True if {@code changeKey} is among the change keys. */
    boolean containsChange(Object changeKey);

    /** True if nothing was added or removed and every change key is one of {@code changeKeys}. */
    boolean areChangesExclusiveTo(Object... changeKeys);

    /** All change keys, in posting order. */
    Set<Object> getChanges();

    /** With no keys: any object changed; otherwise any object changed with one of {@code changeKeys}. */
    boolean hasChangedObjs(Object... changeKeys);

    /** The objects changed with {@code changeKey}. */
    Set<Object> getChangedObjs(Object changeKey);

    boolean hasAddedObjs();

    boolean hasRemovedObjs();
}
