// RENDERER STAND-IN: stands in for the maker's 3-D renderer (thunderheadeng.scene3d.picking.ISnapConstraint), written from its callers here.
package thunderheadeng.scene3d.picking;

import javax.vecmath.Point3d;

import thunderheadeng.geometry.Ray3d;

/** Where a dragged handle may go. */
public interface ISnapConstraint {
    /** The point the handle moves to for this pick ray, or null when the ray gives no valid spot. */
    Point3d snap(Ray3d pickRay);
}
