// Stand-in for the maker's library class thunderheadeng.util.Events, written from its callers here.
package thunderheadeng.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** One batch of model/UI changes posted to observers, split into one {@link EventChannel} per channel class. */
public class Events {
    /** Change key of a change posted with no keys (same object as {@link EventChannel#EVT_GENERAL}). */
    public static final String EVT_GENERAL = EventChannel.EVT_GENERAL;

    private final Map<Class<?>, EventChannel<?>> d_channels = new LinkedHashMap<>();

    /** The channel of {@code channelClass}, created on first use. */
    @SuppressWarnings("unchecked")
    public <T> EventChannel<T> channel(Class<T> channelClass) {
        return (EventChannel<T>) d_channels.computeIfAbsent(channelClass, c -> new EventChannel<>(c));
    }

    public Collection<EventChannel<?>> getChannels() {
        return Collections.unmodifiableCollection(d_channels.values());
    }

    /** Channels whose class is {@code channelClass} or a subtype of it. */
    @SuppressWarnings("unchecked")
    public <T> Collection<EventChannel<? extends T>> getAffectedChannels(Class<T> channelClass) {
        Collection<EventChannel<? extends T>> result = new ArrayList<>();
        for (EventChannel<?> ch : d_channels.values()) {
            if (channelClass.isAssignableFrom(ch.getChannelClass())) {
                result.add((EventChannel<? extends T>) ch);
            }
        }
        return result;
    }

    /** Merged record of the affected channels of {@code channelClass} and of each of {@code moreClasses}. */
    public <T> IEventRecord<T> getEvents(Class<T> channelClass, Class<?>... moreClasses) {
        EventChannel<T> merged = new EventChannel<>(channelClass);
        getAffectedChannels(channelClass).forEach(merged::merge);
        for (Class<?> c : moreClasses) {
            getAffectedChannels(c).forEach(merged::merge);
        }
        return merged;
    }

    /** True if something was posted and only in affected channels of {@code channelClass}. */
    public boolean isChangesUniqueToChannel(Class<?> channelClass) {
        boolean any = false;
        for (EventChannel<?> ch : d_channels.values()) {
            if (!ch.isEmpty()) {
                if (!channelClass.isAssignableFrom(ch.getChannelClass())) {
                    return false;
                }
                any = true;
            }
        }
        return any;
    }
}
