// Stand-in for the maker's library class thunderheadeng.geometry.objs.LineSeg, written from its callers here.
package thunderheadeng.geometry.objs;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.Util3D;

/** A line segment from p1 to p2 (one edge). */
public class LineSeg implements ICurve {
    private static final long serialVersionUID = 1L;

    public final Point3d p1, p2;

    public LineSeg(Point3d p1, Point3d p2) {
        this.p1 = new Point3d(p1);
        this.p2 = new Point3d(p2);
    }

    @Override
    public Vector3d getTangent(double t, Orient orient, boolean normalize) {
        Vector3d v = orient == Orient.POSITIVE ? Util3D.vector(p1, p2) : Util3D.vector(p2, p1);
        if (normalize) { Util3D.safeNormalize(v, 0); }
        return v;
    }

    @Override
    public void getPrims(PrimSink sink) { sink.prim(EDGES, new Point3d[] { p1, p2 }); }
}
