package evdator.feature.flowpaths;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.GeomConstants;
import thunderheadeng.geometry.Util3D;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.util.Pair;

/**
 * The geometry of a flow path: a marker at each end, an octahedron (8 faces, 12 edges) just inside
 * the end's room, and the line between the two markers' centres. The primitives come in this
 * order: the start marker's faces and edges, the end marker's, then the line.
 */
public class FlowPathGeometry implements IGeom
{
    private static final long serialVersionUID = 1L;

    /** The outward normals of the faces the ends are on. */
    public final Pair<Vector3d, Vector3d> normals;
    /** The start and end points. */
    public final Pair<Point3d, Point3d> locations;
    /** The marker size, in m. */
    public final double size;

    public FlowPathGeometry(Pair<Vector3d, Vector3d> normals, Pair<Point3d, Point3d> locations, double sizeMetres)
    {
        this.normals = normals;
        this.locations = locations;
        size = sizeMetres;
    }

    /** The six corners of the marker at the point: the pair on the normal first, then two pairs across it. */
    private Point3d[] marker(Point3d p, Vector3d normal)
    {
        // The marker spans 2r = size/2 along each axis. For example, a size of 0.4 m gives r = 0.1
        // m and a marker 0.2 m across.
        double r = size / 4;
        Vector3d n = new Vector3d(normal);
        // A zero normal falls back to +z, so the marker still has axes.
        if (Util3D.safeNormalize(n, 1e-12) == 0)
            n = new Vector3d(GeomConstants.VEC3D_ZPOS);
        // The cross product with +z is near zero when n is close to z (|n.z| ≥ 0.9), so the x axis
        // is used instead.
        Vector3d a = Util3D.cross(n, Math.abs(n.z) < 0.9 ? GeomConstants.VEC3D_ZPOS : new Vector3d(1, 0, 0));
        a.normalize();
        Vector3d b = Util3D.cross(n, a);
        // The centre sits r against the outward normal, so the first tip lands exactly on the end
        // point and the body lies inside the room.
        Point3d c = Util3D.linePoint(p, n, -r);
        return new Point3d[] { Util3D.linePoint(c, n, r), Util3D.linePoint(c, n, -r), Util3D.linePoint(c, a, r),
            Util3D.linePoint(c, b, r), Util3D.linePoint(c, a, -r), Util3D.linePoint(c, b, -r) };
    }

    @Override
    public void getPrims(PrimSink sink)
    {
        Point3d[] s = marker(locations.v1, normals.v1), e = marker(locations.v2, normals.v2);
        octahedron(s, sink);
        octahedron(e, sink);
        // The midpoint of the two tips is each marker's centre c.
        sink.prim(EDGES, new Point3d[] { Util3D.getMidPoint(s[0], s[1]), Util3D.getMidPoint(e[0], e[1]) });
    }

    private static void octahedron(Point3d[] v, PrimSink sink)
    {
        // This makes 8 faces: 4 around each tip.
        for (int tip = 0; tip < 2; tip++)
            for (int i = 0; i < 4; i++)
            {
                Point3d p = v[2 + i], q = v[2 + (i + 1) % 4];
                // For the second tip the winding is reversed, so both halves face the same way
                // relative to the solid.
                sink.prim(FACES, tip == 0 ? new Point3d[] { v[0], p, q } : new Point3d[] { v[1], q, p });
            }
        // There are 12 edges: 4 from each tip plus 4 around the middle.
        for (int i = 0; i < 4; i++)
        {
            sink.prim(EDGES, new Point3d[] { v[0], v[2 + i] });
            sink.prim(EDGES, new Point3d[] { v[1], v[2 + i] });
            sink.prim(EDGES, new Point3d[] { v[2 + i], v[2 + (i + 1) % 4] });
        }
    }
}
