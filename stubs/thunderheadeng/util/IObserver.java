// Stand-in for the maker's library interface thunderheadeng.util.IObserver, written from its callers here.
package thunderheadeng.util;

/** Told by an {@link IObservable} it watches that the source changed. */
public interface IObserver {
    void update(IObservable source, Object event);
}
