// Stand-in for the maker's library class thunderheadeng.geometry.objs.Triangle, written from its callers here.
package thunderheadeng.geometry.objs;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

/** A filled triangle (one face). */
public class Triangle implements IGeom {
    private static final long serialVersionUID = 1L;

    public final Point3d p1, p2, p3;

    public Triangle(Point3d p1, Point3d p2, Point3d p3) {
        this.p1 = new Point3d(p1);
        this.p2 = new Point3d(p2);
        this.p3 = new Point3d(p3);
    }

    /** A copy moved by the transform (see TransformUtil); flags: none defined, pass 0. */
    public Triangle transform(Matrix4d info, int flags) {
        Point3d a = new Point3d(), b = new Point3d(), c = new Point3d();
        info.transform(p1, a);
        info.transform(p2, b);
        info.transform(p3, c);
        return new Triangle(a, b, c);
    }

    @Override
    public void getPrims(PrimSink sink) { sink.prim(FACES, new Point3d[] { p1, p2, p3 }); }
}
