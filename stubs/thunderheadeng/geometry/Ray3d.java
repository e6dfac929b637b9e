// Stand-in for the maker's library class thunderheadeng.geometry.Ray3d, written from its callers here.
package thunderheadeng.geometry;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/** A ray from origin along a unit direction, up to length (infinite for a pick ray). */
public class Ray3d {
    public final Point3d origin;
    public final Vector3d dir;
    public final double length;

    /** dir is copied and normalized (a zero dir stays zero). */
    public Ray3d(Point3d origin, Vector3d dir, double length) {
        this.origin = new Point3d(origin);
        this.dir = new Vector3d(dir);
        Util3D.safeNormalize(this.dir, 0);
        this.length = length;
    }

    public Point3d getPoint(double t) { return Util3D.linePoint(origin, dir, t); }
}
