// Stand-in for the maker's library interface thunderheadeng.geometry.objs.IGeom, written from its callers here.
package thunderheadeng.geometry.objs;

import java.io.Serializable;
import java.util.function.Consumer;

import javax.vecmath.Point3d;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.manip.IHandle;

/** A geometry object: an ordered list of primitives (faces, edges, points). */
public interface IGeom extends Serializable {
    /** Primitive kinds, also bit masks for {@link #getNumPrims}. */
    int FACES = 1, EDGES = 2, POINTS = 4;

    /** Receives one primitive: a planar polygon (FACES), two ends (EDGES) or one point (POINTS). */
    interface PrimSink {
        void prim(int kind, Point3d[] pts);
    }

    /** Sends every primitive, in order. */
    void getPrims(PrimSink sink);

    /** Number of primitives of the kinds in the mask. */
    default int getNumPrims(int kinds) {
        int[] n = { 0 };
        getPrims((k, pts) -> { if ((k & kinds) != 0) { n[0]++; } });
        return n[0];
    }

    /** True when there are no primitives; with points false, only faces and edges count. */
    default boolean isEmpty(boolean points) {
        return getNumPrims(points ? FACES | EDGES | POINTS : FACES | EDGES) == 0;
    }

    default AABox getBounds() {
        AABox b = new AABox();
        getPrims((k, pts) -> { for (Point3d p : pts) { b.add(p); } });
        return b;
    }

    /** Passes the handles that move this geometry; none by default. */
    default void generateManipHandles(Consumer<? super IHandle> handles) {}
}
