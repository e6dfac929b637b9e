// Stand-in for the maker's library class thunderheadeng.geometry.nmt.Model, written from its callers here.
package thunderheadeng.geometry.nmt;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;

import thunderheadeng.geometry.GeomConstants;
import thunderheadeng.geometry.objs.IGeom;

/** A polygon-face model, e.g. a room's boundary with outward face normals. */
public class Model implements IGeom {
    private static final long serialVersionUID = 1L;

    private final List<Face> d_faces = new ArrayList<>();

    /** Result of {@link #testPointOnFace}. */
    public static final class FaceTest {
        /** True when the point is off the face (farther than GeomConstants.EPS). */
        public final boolean outside;
        /** Distance from the point to the face. */
        public final double distance;

        FaceTest(double distance) {
            this.distance = distance;
            outside = distance > GeomConstants.EPS;
        }
    }

    /** The faces, in the order added (live list). */
    public List<Face> getFaces() { return d_faces; }

    public void addFace(Face f) { d_faces.add(f); }

    public FaceTest testPointOnFace(Face f, Point3d p) { return new FaceTest(f.closestPoint(p).distance(p)); }

    /** The first face that p lies on, or null. */
    public Face findFace(Point3d p) {
        for (Face f : d_faces) {
            if (f.contains(p)) { return f; }
        }
        return null;
    }

    @Override
    public void getPrims(PrimSink sink) {
        for (Face f : d_faces) { f.getPrims(sink); }
    }
}
