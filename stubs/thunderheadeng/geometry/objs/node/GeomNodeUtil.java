// Stand-in for the maker's library class thunderheadeng.geometry.objs.node.GeomNodeUtil, written from its callers here.
package thunderheadeng.geometry.objs.node;

import java.util.ArrayList;
import java.util.List;

import thunderheadeng.geometry.objs.EmptyGeom;
import thunderheadeng.geometry.objs.GeomUtil;
import thunderheadeng.geometry.objs.IGeom;

public final class GeomNodeUtil {
    private GeomNodeUtil() {}

    /** A leaf node holding geom. */
    public static IGeomNode newNode(IGeom geom) { return new Node(geom, List.of()); }

    /** A node with the given children and no geometry of its own. */
    public static IGeomNode newNode(List<IGeomNode> children) { return new Node(EmptyGeom.INSTANCE, List.copyOf(children)); }

    private static final class Node implements IGeomNode {
        private final IGeom d_geom;
        private final List<IGeomNode> d_children;

        Node(IGeom geom, List<IGeomNode> children) {
            d_geom = geom;
            d_children = children;
        }

        @Override
        public IGeom getLocalGeom() { return d_geom; }

        @Override
        public List<IGeomNode> getChildren() { return d_children; }

        @Override
        public IGeomNode flatten() {
            if (d_children.isEmpty()) { return this; }
            List<IGeom> all = new ArrayList<>();
            all.add(d_geom);
            for (IGeomNode c : d_children) { all.add(c.flatten().getLocalGeom()); }
            return newNode(GeomUtil.group(all.toArray(new IGeom[0])));
        }
    }
}
