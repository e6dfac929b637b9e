// Stand-in for the maker's library class thunderheadeng.geometry.objs.PolyLine, written from its callers here.
package thunderheadeng.geometry.objs;

import javax.vecmath.Point3d;

/** Connected segments through the points (one edge per segment). */
public class PolyLine implements IGeom {
    private static final long serialVersionUID = 1L;

    public final Point3d[] pts;

    public PolyLine(Point3d[] pts) { this.pts = pts.clone(); }

    @Override
    public void getPrims(PrimSink sink) {
        for (int i = 1; i < pts.length; i++) { sink.prim(EDGES, new Point3d[] { pts[i - 1], pts[i] }); }
    }
}
