// Stand-in for the maker's library class thunderheadeng.geometry.AABox, written from its callers here.
package thunderheadeng.geometry;

import javax.vecmath.Point3d;

import thunderheadeng.geometry.search.ITest;

/** An axis-aligned box; also a search region for {@link ITest}. */
public class AABox implements ITest {
    public final Point3d min = new Point3d(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
    public final Point3d max = new Point3d(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);

    /** The smallest box holding the given points (none: an empty box). */
    public AABox(Point3d... pts) {
        for (Point3d p : pts) { add(p); }
    }

    /** Grows the box to hold p. */
    public void add(Point3d p) {
        min.set(Math.min(min.x, p.x), Math.min(min.y, p.y), Math.min(min.z, p.z));
        max.set(Math.max(max.x, p.x), Math.max(max.y, p.y), Math.max(max.z, p.z));
    }

    public boolean isEmpty() { return min.x > max.x; }

    public boolean contains(Point3d p, double tol) {
        return p.x >= min.x - tol && p.x <= max.x + tol && p.y >= min.y - tol && p.y <= max.y + tol
                && p.z >= min.z - tol && p.z <= max.z + tol;
    }

    /** The gap between the boxes, 0 when they touch or overlap. */
    public double distance(AABox b) {
        double dx = Math.max(0, Math.max(min.x - b.max.x, b.min.x - max.x));
        double dy = Math.max(0, Math.max(min.y - b.max.y, b.min.y - max.y));
        double dz = Math.max(0, Math.max(min.z - b.max.z, b.min.z - max.z));
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    @Override
    public boolean test(AABox bounds, double dist) { return !isEmpty() && !bounds.isEmpty() && distance(bounds) <= dist; }
}
