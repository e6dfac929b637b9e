// Stand-in for the maker's library enum thunderheadeng.dependencies.DLink, written from its callers here.
package thunderheadeng.dependencies;

/** Strength of a dependency: a STRONG target cannot go without its dependent; a WEAK one can. */
public enum DLink {
    STRONG, WEAK
}
