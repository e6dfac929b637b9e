// RENDERER STAND-IN: stands in for the maker's 3-D renderer (thunderheadeng.scene3d.geom.DisplayGeom), written from its callers here.
package thunderheadeng.scene3d.geom;

import java.util.function.BiConsumer;

import javax.vecmath.Point3d;

import thunderheadeng.geometry.objs.EmptyGeom;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;

/** Geometry to draw with the props of its primitives. */
public class DisplayGeom {
    public static final DisplayGeom EMPTY = new DisplayGeom(GeomNodeUtil.newNode(EmptyGeom.INSTANCE), new PropsBuilder());

    public final IGeomNode geom;
    public final PropsBuilder props;

    public DisplayGeom(IGeomNode geom, PropsBuilder props) {
        this.geom = geom;
        this.props = props.finalizeProps();
    }

    /** Passes each primitive that is not hidden, in order, with its props. */
    public void forEachPrim(BiConsumer<IPrimProps, Point3d[]> out) {
        int[] counts = new int[IGeom.POINTS + 1];
        geom.flatten().getLocalGeom().getPrims((kind, pts) -> {
            IPrimProps p = props.get(kind, counts[kind]++);
            if (!p.isHidden()) { out.accept(p, pts); }
        });
    }
}
