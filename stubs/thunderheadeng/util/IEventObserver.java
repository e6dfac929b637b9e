// Stand-in for the maker's library interface thunderheadeng.util.IEventObserver, written from its callers here.
package thunderheadeng.util;

/** Receives each batch of posted {@link Events}. */
public interface IEventObserver {
    void update(Events events);
}
