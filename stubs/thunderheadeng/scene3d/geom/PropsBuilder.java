// RENDERER STAND-IN: stands in for the maker's 3-D renderer (thunderheadeng.scene3d.geom.PropsBuilder), written from its callers here.
package thunderheadeng.scene3d.geom;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import thunderheadeng.geometry.objs.IGeom;

/**
 * Props for the primitives of a geometry, in order and per kind: the n-th face takes the n-th face
 * props added, edges and vertices likewise. Primitives past the last props of their kind keep that
 * last props; a kind without any gets a plain default.
 */
public class PropsBuilder {
    private static final IPrimProps DEF_FACE = new IPrimProps.Face(new Color(192, 192, 192, 128), Color.DARK_GRAY, 0);
    private static final IPrimProps DEF_EDGE = new IPrimProps.Edge(Color.BLACK, 1, IPrimProps.DEF_STIPPLE, 0);
    private static final IPrimProps DEF_VERTEX = new IPrimProps.Vertex(Color.BLACK, 6);

    private final List<IPrimProps> d_props = new ArrayList<>();

    /** Props for the next primitive of its kind. */
    public void add(IPrimProps props) { add(props, 1); }

    /** Props for the next count primitives of its kind. */
    public void add(IPrimProps props, int count) {
        for (int i = 0; i < count; i++) { d_props.add(props); }
    }

    /** A copy that later adds to this builder leave unchanged. */
    public PropsBuilder finalizeProps() {
        PropsBuilder b = new PropsBuilder();
        b.d_props.addAll(d_props);
        return b;
    }

    /** The props of the index-th primitive of the kind (IGeom.FACES, EDGES or POINTS). */
    public IPrimProps get(int kind, int index) {
        IPrimProps last = null;
        for (IPrimProps p : d_props) {
            if (p.kind() != kind) { continue; }
            last = p;
            if (index-- == 0) { break; }
        }
        return last != null ? last : kind == IGeom.FACES ? DEF_FACE : kind == IGeom.EDGES ? DEF_EDGE : DEF_VERTEX;
    }
}
