// Stand-in for the maker's library class thunderheadeng.geometry.Util3D, written from its callers here.
package thunderheadeng.geometry;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/** Vector helpers; each returns a new object and leaves its arguments unchanged. */
public final class Util3D {
    public static final Vector3d VEC3D_ZPOS = GeomConstants.VEC3D_ZPOS;

    private Util3D() {}

    /** Tolerance for {@link #testParallel} from an angle in radians. */
    public static double toParallelTol(double angle) { return Math.sin(angle); }

    /** True when a and b are parallel or anti-parallel within tol (from {@link #toParallelTol}). */
    public static boolean testParallel(Vector3d a, Vector3d b, double tol) {
        return cross(a, b).length() <= tol * a.length() * b.length();
    }

    public static Vector3d cross(Vector3d a, Vector3d b) {
        Vector3d v = new Vector3d();
        v.cross(a, b);
        return v;
    }

    /** b - a. */
    public static Vector3d vector(Point3d a, Point3d b) { return new Vector3d(b.x - a.x, b.y - a.y, b.z - a.z); }

    /** Unit vector from a to b. */
    public static Vector3d vectorN(Point3d a, Point3d b) {
        Vector3d v = vector(a, b);
        v.normalize();
        return v;
    }

    public static Point3d getMidPoint(Point3d a, Point3d b) {
        return new Point3d((a.x + b.x) / 2, (a.y + b.y) / 2, (a.z + b.z) / 2);
    }

    public static Point3d add(Point3d p, Vector3d v) { return new Point3d(p.x + v.x, p.y + v.y, p.z + v.z); }

    public static Point3d sub(Point3d p, Vector3d v) { return new Point3d(p.x - v.x, p.y - v.y, p.z - v.z); }

    public static Vector3d scale(Vector3d v, double s) { return new Vector3d(v.x * s, v.y * s, v.z * s); }

    public static Vector3d negate(Vector3d v) { return new Vector3d(-v.x, -v.y, -v.z); }

    /** p + dir * t. */
    public static Point3d linePoint(Point3d p, Vector3d dir, double t) {
        return new Point3d(p.x + dir.x * t, p.y + dir.y * t, p.z + dir.z * t);
    }

    /** Normalizes v in place and returns its former length; a length up to tol leaves v as is and gives 0. */
    public static double safeNormalize(Vector3d v, double tol) {
        double len = v.length();
        if (len <= tol) { return 0; }
        v.scale(1 / len);
        return len;
    }

    /** v turned by angle (radians, right hand) about axis. */
    public static Vector3d rotate(Vector3d v, Vector3d axis, double angle) {
        Vector3d k = new Vector3d(axis);
        k.normalize();
        double c = Math.cos(angle), s = Math.sin(angle);
        Vector3d r = scale(v, c);
        r.scaleAdd(s, cross(k, v), r);
        r.scaleAdd(k.dot(v) * (1 - c), k, r);
        return r;
    }
}
