// Stand-in for the maker's library interface thunderheadeng.util.IObservable, written from its callers here.
package thunderheadeng.util;

/** An object that calls {@link IObserver#update} on its observers, passing itself as the source, when it changes. */
public interface IObservable {
    /** Adds {@code o}; {@code weak} true holds it by a weak reference. */
    void addObserver(IObserver o, boolean weak);

    void deleteObserver(IObserver o);
}
