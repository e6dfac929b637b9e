// Stand-in for the maker's library class thunderheadeng.geometry.objs.Point, written from its callers here.
package thunderheadeng.geometry.objs;

import java.util.function.Consumer;

import javax.vecmath.Point3d;

import thunderheadeng.geometry.Plane3d;
import thunderheadeng.geometry.Ray3d;
import thunderheadeng.geometry.Util3D;
import thunderheadeng.geometry.manip.IHandle;
import thunderheadeng.scene3d.navtools.SnapMode;
import thunderheadeng.scene3d.picking.DefaultFilter;
import thunderheadeng.scene3d.picking.IIsectFilter;
import thunderheadeng.scene3d.picking.ISnapConstraint;
import thunderheadeng.util.Pair;

/** A single point with one drag handle. */
public class Point implements IGeom {
    private static final long serialVersionUID = 1L;

    public final Point3d loc;

    public Point(Point3d loc) { this.loc = new Point3d(loc); }

    /** A point like this one at loc; subclasses return their own type. */
    public Point newPoint(Point3d loc) { return new Point(loc); }

    @Override
    public void getPrims(PrimSink sink) { sink.prim(POINTS, new Point3d[] { loc }); }

    @Override
    public void generateManipHandles(Consumer<? super IHandle> handles) { handles.accept(new Handle(this)); }

    /** Moves the point; by default it slides on the horizontal plane through its location. */
    public static class Handle implements IHandle {
        protected final Point d_point;

        public Handle(Point point) { d_point = point; }

        @Override
        public Point3d getLocation() { return d_point.loc; }

        @Override
        public IGeom moveTo(Point3d loc) { return d_point.newPoint(loc); }

        @Override
        public Pair<SnapMode, IIsectFilter> getPickFilter() {
            return new Pair<>(SnapMode.FILTERED_TWO_PASS, new DefaultFilter());
        }

        @Override
        public ISnapConstraint getConstraint(Point3d handleLoc) {
            Plane3d plane = new Plane3d(Util3D.VEC3D_ZPOS, handleLoc);
            return (Ray3d ray) -> {
                double t = plane.intersect(ray);
                return Double.isNaN(t) ? null : ray.getPoint(t);
            };
        }
    }
}
