// Stand-in for the maker's library class thunderheadeng.gui.IDomainObject, written from its callers here.
package thunderheadeng.gui;

/** Marker for objects of the user's model; its class is the event channel their changes are posted on. */
public interface IDomainObject {
}
