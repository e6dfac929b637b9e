// Stand-in for the maker's library interface thunderheadeng.geometry.objs.node.IGeomNode, written from its callers here.
package thunderheadeng.geometry.objs.node;

import java.util.List;

import thunderheadeng.geometry.objs.IGeom;

/** A node of a geometry tree: its own geometry plus child nodes. */
public interface IGeomNode {
    IGeom getLocalGeom();

    List<IGeomNode> getChildren();

    /**
     * A node without children holding all geometry of this tree, the local geometry first. A node that
     * has no children is returned as is, so its geometry keeps its type.
     */
    IGeomNode flatten();
}
