// Stand-in for the maker's library class thunderheadeng.geometry.nmt.Face, written from its callers here.
package thunderheadeng.geometry.nmt;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.GeomConstants;
import thunderheadeng.geometry.Plane3d;
import thunderheadeng.geometry.Ray3d;
import thunderheadeng.geometry.objs.IGeom;

/** A planar polygon; its plane normal follows the vertex order (counter-clockwise seen from the normal's side). */
public class Face implements IGeom {
    private static final long serialVersionUID = 1L;

    public final Point3d[] verts;
    public final Plane3d plane;
    private final double d_area;

    public Face(Point3d... verts) {
        this.verts = new Point3d[verts.length];
        Vector3d n = new Vector3d();
        for (int i = 0; i < verts.length; i++) {
            this.verts[i] = new Point3d(verts[i]);
            Point3d a = verts[i], b = verts[(i + 1) % verts.length];
            // Newell's method: the sum has the normal's direction and twice the area as length.
            n.x += (a.y - b.y) * (a.z + b.z);
            n.y += (a.z - b.z) * (a.x + b.x);
            n.z += (a.x - b.x) * (a.y + b.y);
        }
        d_area = n.length() / 2;
        plane = new Plane3d(n, this.verts[0]);
    }

    public Vector3d getNormal() { return plane.getNormal(); }

    public double getArea() { return d_area; }

    /** The point of the face nearest to p. */
    public Point3d closestPoint(Point3d p) {
        Point3d q = plane.project(p);
        if (insideProjected(q)) { return q; }
        Point3d best = null;
        for (int i = 0; i < verts.length; i++) {
            Point3d c = closestOnSeg(verts[i], verts[(i + 1) % verts.length], q);
            if (best == null || c.distance(p) < best.distance(p)) { best = c; }
        }
        return best;
    }

    /** True when p lies on the face, boundary included, within GeomConstants.EPS. */
    public boolean contains(Point3d p) { return closestPoint(p).distance(p) <= GeomConstants.EPS; }

    /** Distance along the ray to the face, or NaN when it misses. */
    public double intersect(Ray3d r) {
        double t = plane.intersect(r);
        return Double.isNaN(t) || !contains(r.getPoint(t)) ? Double.NaN : t;
    }

    @Override
    public void getPrims(PrimSink sink) { sink.prim(FACES, verts); }

    /** Crossing test in the coordinate plane where the face shows largest; q is on the plane. */
    private boolean insideProjected(Point3d q) {
        double ax = Math.abs(plane.x), ay = Math.abs(plane.y), az = Math.abs(plane.z);
        int drop = (ax >= ay && ax >= az) ? 0 : (ay >= az ? 1 : 2);
        double u = coord(q, drop, 1), v = coord(q, drop, 2);
        boolean in = false;
        for (int i = 0, j = verts.length - 1; i < verts.length; j = i++) {
            double ui = coord(verts[i], drop, 1), vi = coord(verts[i], drop, 2);
            double uj = coord(verts[j], drop, 1), vj = coord(verts[j], drop, 2);
            if ((vi > v) != (vj > v) && u < (uj - ui) * (v - vi) / (vj - vi) + ui) { in = !in; }
        }
        return in;
    }

    private static double coord(Point3d p, int drop, int which) {
        int axis = (drop + which) % 3;
        return axis == 0 ? p.x : axis == 1 ? p.y : p.z;
    }

    private static Point3d closestOnSeg(Point3d a, Point3d b, Point3d p) {
        Vector3d ab = new Vector3d(b.x - a.x, b.y - a.y, b.z - a.z);
        double len2 = ab.lengthSquared();
        double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((p.x - a.x) * ab.x + (p.y - a.y) * ab.y + (p.z - a.z) * ab.z) / len2));
        return new Point3d(a.x + ab.x * t, a.y + ab.y * t, a.z + ab.z * t);
    }
}
