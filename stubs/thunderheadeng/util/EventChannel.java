// Stand-in for the maker's library class thunderheadeng.util.EventChannel, written from its callers here.
package thunderheadeng.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The changes of one channel class within an {@link Events}; also used as the merged record of several. */
public class EventChannel<T> implements IEventRecord<T> {
    /** Change key of a change posted with no keys. */
    public static final String EVT_GENERAL = "EventChannel.EVT_GENERAL";

    private final Class<T> d_class;
    private final Map<Object, Set<Object>> d_changedObjs = new LinkedHashMap<>();
    private final Set<Object> d_added = new LinkedHashSet<>();
    private final Set<Object> d_removed = new LinkedHashSet<>();
    private final Set<Object> d_changes = new LinkedHashSet<>();

    EventChannel(Class<T> channelClass) {
        d_class = channelClass;
    }

    public Class<T> getChannelClass() {
        return d_class;
    }

    /** Records that {@code obj} changed under the given keys ({@link #EVT_GENERAL} if none). */
    public void changed(Object obj, Object... changeKeys) {
        List<Object> keys = changeKeys.length == 0 ? List.of(EVT_GENERAL) : Arrays.asList(changeKeys);
        d_changedObjs.computeIfAbsent(obj, o -> new LinkedHashSet<>()).addAll(keys);
        d_changes.addAll(keys);
    }

    public void added(Object obj) {
        d_added.add(obj);
    }

    public void removed(Object obj) {
        d_removed.add(obj);
    }

    /** Records a change key not tied to an object. */
    public void addChange(Object changeKey) {
        d_changes.add(changeKey);
    }

    /** True if nothing at all was posted. */
    public boolean isEmpty() {
        return d_changes.isEmpty() && d_added.isEmpty() && d_removed.isEmpty();
    }

    void merge(EventChannel<?> other) {
        other.d_changedObjs.forEach((o, keys) -> d_changedObjs.computeIfAbsent(o, k -> new LinkedHashSet<>()).addAll(keys));
        d_added.addAll(other.d_added);
        d_removed.addAll(other.d_removed);
        d_changes.addAll(other.d_changes);
    }

    @Override
    public boolean containsChange(Object changeKey) {
        return d_changes.contains(changeKey);
    }

    @Override
    public boolean areChangesExclusiveTo(Object... changeKeys) {
        return d_added.isEmpty() && d_removed.isEmpty() && Arrays.asList(changeKeys).containsAll(d_changes);
    }

    @Override
    public Set<Object> getChanges() {
        return Collections.unmodifiableSet(d_changes);
    }

    @Override
    public boolean hasChangedObjs(Object... changeKeys) {
        if (changeKeys.length == 0) {
            return !d_changedObjs.isEmpty();
        }
        List<Object> wanted = Arrays.asList(changeKeys);
        return d_changedObjs.values().stream().anyMatch(keys -> !Collections.disjoint(keys, wanted));
    }

    @Override
    public Set<Object> getChangedObjs(Object changeKey) {
        Set<Object> result = new LinkedHashSet<>();
        d_changedObjs.forEach((o, keys) -> { if (keys.contains(changeKey)) result.add(o); });
        return result;
    }

    @Override
    public boolean hasAddedObjs() {
        return !d_added.isEmpty();
    }

    @Override
    public boolean hasRemovedObjs() {
        return !d_removed.isEmpty();
    }
}
