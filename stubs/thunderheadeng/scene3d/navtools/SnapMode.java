// RENDERER STAND-IN: stands in for the maker's 3-D renderer (thunderheadeng.scene3d.navtools.SnapMode), written from its callers here.
package thunderheadeng.scene3d.navtools;

/** How a handle drag picks its target. */
public enum SnapMode {
    /** Pick the targets the filter accepts, then pass the pick ray to the handle's ISnapConstraint. */
    FILTERED_TWO_PASS
}
