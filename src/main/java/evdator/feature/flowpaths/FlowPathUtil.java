package evdator.feature.flowpaths;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.GeomConstants;
import thunderheadeng.geometry.Util3D;
import thunderheadeng.geometry.nmt.Face;
import thunderheadeng.geometry.nmt.Model;
import thunderheadeng.geometry.objs.EmptyGeom;
import thunderheadeng.geometry.objs.GeomUtil;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.PolyLine;
import thunderheadeng.util.Pair;

import evdator.data.EvdatorData;
import evdator.data.schematics.Floor;
import evdator.data.schematics.geom.ISchematicRoom;
import evdator.data.schematics.geom.ISchematicRoom.IWallComponent;
import evdator.feature.flowpaths.FlowPath.Connection;
import evdator.geom.Geometry;

/**
 * Geometry helpers of the flow paths: levels and heights, wall azimuths, the rooms below a room,
 * the paths on a wall, and the region a path's leakage area or length is measured on.
 */
public final class FlowPathUtil
{
    private static final double EPS = GeomConstants.EPS;

    private FlowPathUtil() { }

    /** The room's level, or null. */
    public static Floor getLevel(ISchematicRoom room) { return room == null ? null : room.getLevel(); }

    /** A height above the floor (in {@link Geometry#LENGTH_UNIT}) kept between 0 and the level's height. */
    public static double clampRelativeElevation(double elev, Floor level)
    {
        // Without a level there is no upper bound. With a 3 m level, 3.5 gives 3 and -1 gives 0.
        double max = level == null ? Double.MAX_VALUE : level.getHeight().get(Geometry.LENGTH_UNIT);
        return Math.max(0, Math.min(elev, max));
    }

    /**
     * The compass azimuth, in degrees clockwise from north (+y), 0 to 360, of the direction of
     * positive flow through the wall: out of the room if {@code direction}, else into it.
     */
    public static double getWallAzimuth(ISchematicRoom room, IWallComponent wall, boolean direction)
    {
        Vector3d n = wall.toNmt(room, false).v2.getNormal();
        // atan2(x, y) measures from +y clockwise toward +x, so n = (1,0,0) gives 90, or 270 when
        // reversed.
        double deg = Math.toDegrees(Math.atan2(n.x, n.y)) + (direction ? 0 : 180);
        // In Java % keeps the sign, so the second step maps negatives into 0 to 360: -90 becomes
        // 270.
        return (deg % 360 + 360) % 360;
    }

    /** The first room below the room's floor whose footprint holds the (x,y) of loc, or null. */
    public static ISchematicRoom getRoomBelow(ISchematicRoom room, Point3d loc)
    {
        // The first match in getRoomsBelow's order.
        return getRoomsBelow(room).stream().filter(r -> r.getZProjectedLoc(loc) != null).findFirst().orElse(null);
    }

    /** The rooms whose ceiling lies in the plane of the room's floor and overlaps it. */
    public static List<ISchematicRoom> getRoomsBelow(ISchematicRoom room)
    {
        List<ISchematicRoom> below = new ArrayList<>();
        // The floor face is the one whose normal points down.
        Face bottom = face(room.getModel(), Util3D.VEC3D_ZPOS, false);
        Floor level = room.getLevel();
        // With no floor face, or no level in a model, the list is empty.
        if (bottom == null || !(level != null && level.getDomain() instanceof EvdatorData md))
            return below;
        for (ISchematicRoom r : md.floors.flattenRooms(ISchematicRoom.class, null))
        {
            // The room itself is skipped, and for the others their upward-facing face is taken as
            // the ceiling.
            Face top = r == room ? null : face(r.getModel(), Util3D.VEC3D_ZPOS, true);
            // The ceiling must lie within EPS of the floor's plane and share some area with it.
            // Touching only along an edge does not count.
            if (top != null && Math.abs(bottom.plane.distance(top.verts[0])) <= EPS && overlap(bottom, top) != null)
                below.add(r);
        }
        return below;
    }

    public static <A, B> Pair<B, A> reverse(Pair<A, B> pair) { return new Pair<>(pair.v2, pair.v1); }

    /** The wall-to-wall paths attached to the room with an end on the wall. */
    public static List<FlowPath> getFlowPaths(ISchematicRoom room, IWallComponent wall)
    {
        List<FlowPath> paths = new ArrayList<>();
        // Only paths with both ends on walls count.
        for (FlowPath fp : room.getConnections(FlowPath.class))
            if (fp.get(FlowPath.START_WALL) != null && fp.get(FlowPath.END_WALL) != null
                && (isOn(fp, Connection.START, room, wall) || isOn(fp, Connection.END, room, wall)))
                paths.add(fp);
        return paths;
    }

    private static boolean isOn(FlowPath fp, Connection c, ISchematicRoom room, IWallComponent wall)
    {
        // The room is matched by identity, the wall by equals.
        return fp.get(c.comp) == room && wall.equals(fp.get(c.wall));
    }

    /**
     * The leakage area (m²) of a path and its region as faces. The region lies on the base face of
     * {@code start}: its face, or with {@code projDir} its face looking against it (a floor). It is
     * the whole base face if there are no {@code others}; else its overlap with the face of each
     * other model (looking along {@code projDir}), projected onto it: all of the overlap, or only
     * the piece holding {@code searchLoc} if that is given.
     */
    public static Pair<Double, IGeom> getAreaInfo(Model start, List<Model> others, Point3d searchLoc, Vector3d projDir)
    {
        return info(start, others, searchLoc, projDir, false);
    }

    /** As {@link #getAreaInfo}, the region's boundary length (m) and its edges. */
    public static Pair<Double, IGeom> getLengthInfo(Model start, List<Model> others, Point3d searchLoc, Vector3d projDir)
    {
        return info(start, others, searchLoc, projDir, true);
    }

    private static Pair<Double, IGeom> info(Model start, List<Model> others, Point3d searchLoc, Vector3d projDir, boolean length)
    {
        // With no projDir the start's first face is the base; otherwise it is its face looking
        // against projDir.
        Face base = projDir == null ? first(start) : face(start, projDir, false);
        // No base face gives 0 and no geometry.
        if (base == null)
            return new Pair<>(0.0, EmptyGeom.INSTANCE);
        List<Point3d[]> pieces = new ArrayList<>();
        // With no other models, the whole base face is the region.
        if (others.isEmpty())
            pieces.add(base.verts);
        for (Model m : others)
        {
            Face t = projDir == null ? first(m) : face(m, projDir, true);
            Point3d[] piece = t == null ? null : overlap(base, t);
            // With searchLoc, a piece counts only if it holds that point projected onto the base.
            if (piece != null && (searchLoc == null || new Face(piece).contains(base.plane.project(searchLoc))))
                pieces.add(piece);
            // With searchLoc, the loop stops at the first piece found. Without it, all overlaps
            // are kept and their values summed.
            if (searchLoc != null && !pieces.isEmpty())
                break;
        }
        double total = 0;
        IGeom[] geoms = new IGeom[pieces.size()];
        for (int i = 0; i < geoms.length; i++)
        {
            // The first vertex is repeated, so the perimeter includes the closing edge and the
            // polyline closes. A 1 m square gives 4 edges and 4 m.
            Point3d[] p = pieces.get(i), closed = Arrays.copyOf(p, p.length + 1);
            closed[p.length] = p[0];
            for (int j = 0; length && j < p.length; j++)
                total += closed[j].distance(closed[j + 1]);
            // A 2 m by 1.5 m piece adds 3 m².
            total += length ? 0 : new Face(p).getArea();
            geoms[i] = length ? new PolyLine(closed) : new Face(p);
        }
        return new Pair<>(total, GeomUtil.group(geoms));
    }

    private static Face first(Model m) { return m.getFaces().isEmpty() ? null : m.getFaces().get(0); }

    /** The first face whose normal is along dir ({@code along}) or against it. */
    private static Face face(Model m, Vector3d dir, boolean along)
    {
        for (Face f : m.getFaces())
            if ((along ? 1 : -1) * f.getNormal().dot(dir) >= 1 - EPS)
                return f;
        return null;
    }

    /** The part of the face that the other face, projected onto its plane, covers; null if none. */
    private static Point3d[] overlap(Face base, Face other)
    {
        // A 2D frame on the base's plane: the origin at its first vertex, u toward the second, and
        // v across it in the plane.
        Point3d o = base.verts[0];
        Vector3d u = Util3D.vectorN(o, base.verts[1]), v = Util3D.cross(base.getNormal(), u);
        List<double[]> poly = new ArrayList<>();
        for (Point3d p : base.verts)
            poly.add(uv(p, o, u, v));
        double[][] clip = new double[other.verts.length][];
        // The other face is projected onto the base's plane before clipping.
        for (int i = 0; i < clip.length; i++)
            clip[i] = uv(base.plane.project(other.verts[i]), o, u, v);
        // The sign of the clip polygon's area makes the inside test hold for either winding.
        double sign = Math.signum(area(List.of(clip)));
        // Sutherland-Hodgman: keep the part of the polygon inside each edge of the (convex) other face.
        for (int i = 0; i < clip.length && !poly.isEmpty(); i++)
        {
            double[] a = clip[i], b = clip[(i + 1) % clip.length];
            List<double[]> out = new ArrayList<>();
            for (int j = 0; j < poly.size(); j++)
            {
                double[] p = poly.get(j), q = poly.get((j + 1) % poly.size());
                // After the sign, dp ≥ 0 means p is on the inner side of edge a→b.
                double dp = sign * cross(a, b, p), dq = sign * cross(a, b, q);
                if (dp >= 0)
                    out.add(p);
                if ((dp >= 0) != (dq >= 0))
                {
                    // s is the fraction of p→q at the crossing. For dp = 1 and dq = -3, s = 0.25.
                    double s = dp / (dp - dq);
                    out.add(new double[] { p[0] + s * (q[0] - p[0]), p[1] + s * (q[1] - p[1]) });
                }
            }
            poly = out;
        }
        // An empty or zero-area result, such as faces meeting only at an edge, is no overlap.
        if (Math.abs(area(poly)) <= EPS)
            return null;
        Point3d[] result = new Point3d[poly.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = Util3D.linePoint(Util3D.linePoint(o, u, poly.get(i)[0]), v, poly.get(i)[1]);
        return result;
    }

    private static double[] uv(Point3d p, Point3d o, Vector3d u, Vector3d v)
    {
        Vector3d d = Util3D.vector(o, p);
        return new double[] { d.dot(u), d.dot(v) };
    }

    private static double cross(double[] a, double[] b, double[] p)
    {
        return (b[0] - a[0]) * (p[1] - a[1]) - (b[1] - a[1]) * (p[0] - a[0]);
    }

    /** Signed area, positive counter-clockwise. */
    private static double area(List<double[]> poly)
    {
        double s = 0;
        for (int i = 0; i < poly.size(); i++)
        {
            double[] p = poly.get(i), q = poly.get((i + 1) % poly.size());
            // Shoelace sum. The unit square (0,0),(1,0),(1,1),(0,1) gives 2, halved to 1.
            s += p[0] * q[1] - q[0] * p[1];
        }
        return s / 2;
    }
}
