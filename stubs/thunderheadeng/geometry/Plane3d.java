// Stand-in for the maker's library class thunderheadeng.geometry.Plane3d, written from its callers here.
package thunderheadeng.geometry;

import java.io.Serializable;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/** The plane x*px + y*py + z*pz + d = 0 with a unit normal (x, y, z). */
public class Plane3d implements Serializable {
    private static final long serialVersionUID = 1L;

    public final double x, y, z, d;

    /** The plane through p with normal n (normalized here). */
    public Plane3d(Vector3d n, Point3d p) {
        double len = n.length();
        x = n.x / len;
        y = n.y / len;
        z = n.z / len;
        d = -(x * p.x + y * p.y + z * p.z);
    }

    public Vector3d getNormal() { return new Vector3d(x, y, z); }

    /** Signed distance, positive on the normal's side. */
    public double distance(Point3d p) { return x * p.x + y * p.y + z * p.z + d; }

    /** The foot of the perpendicular from p. */
    public Point3d project(Point3d p) {
        double t = distance(p);
        return new Point3d(p.x - x * t, p.y - y * t, p.z - z * t);
    }

    /** Distance along the ray to the plane, or NaN when the ray is parallel or misses it. */
    public double intersect(Ray3d r) {
        double dn = x * r.dir.x + y * r.dir.y + z * r.dir.z;
        if (Math.abs(dn) < 1e-12) { return Double.NaN; }
        double t = -distance(r.origin) / dn;
        return (t < 0 || t > r.length) ? Double.NaN : t;
    }
}
