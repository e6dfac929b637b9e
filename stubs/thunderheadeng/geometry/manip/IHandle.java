// Stand-in for the maker's library interface thunderheadeng.geometry.manip.IHandle, written from its callers here.
package thunderheadeng.geometry.manip;

import javax.vecmath.Point3d;

import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.scene3d.navtools.SnapMode;
import thunderheadeng.scene3d.picking.IIsectFilter;
import thunderheadeng.scene3d.picking.ISnapConstraint;
import thunderheadeng.util.Pair;

/** A drag handle on a geometry: where it is, and the geometry it gives when moved. */
public interface IHandle {
    Point3d getLocation();

    /** The geometry with this handle moved to loc (the original is unchanged). */
    IGeom moveTo(Point3d loc);

    /** How a drag picks: the snap mode and which targets the pick ray may hit. */
    Pair<SnapMode, IIsectFilter> getPickFilter();

    /** Where the handle may go during a drag that started at handleLoc. */
    ISnapConstraint getConstraint(Point3d handleLoc);
}
