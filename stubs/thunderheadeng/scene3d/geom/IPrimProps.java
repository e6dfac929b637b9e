// RENDERER STAND-IN: stands in for the maker's 3-D renderer (thunderheadeng.scene3d.geom.IPrimProps), written from its callers here.
package thunderheadeng.scene3d.geom;

import java.awt.Color;

import thunderheadeng.geometry.objs.IGeom;

/** The look of one primitive: a face, an edge or a vertex. */
public interface IPrimProps {
    /** A solid line: pattern 0xffff, factor 1 (see Edge.makeStipple). */
    int DEF_STIPPLE = Edge.makeStipple(1, (short) 0xffff);
    /** Flag bit: the primitive is not drawn. */
    int HIDDEN = 1;

    /** The primitive kind it styles: IGeom.FACES, EDGES or POINTS. */
    int kind();

    default boolean isHidden() { return false; }

    /** A filled face with an optional outline colour (null: none). */
    final class Face implements IPrimProps {
        public final Color color, outline;
        public final int flags;

        public Face(Color color, Color outline, int flags) {
            this.color = color;
            this.outline = outline;
            this.flags = flags;
        }

        @Override public int kind() { return IGeom.FACES; }

        @Override public boolean isHidden() { return (flags & HIDDEN) != 0; }
    }

    /** A line of the given pixel width and stipple. */
    final class Edge implements IPrimProps {
        public final Color color;
        public final int width, stipple, flags;

        public Edge(Color color, int width, int stipple, int flags) {
            this.color = color;
            this.width = width;
            this.stipple = stipple;
            this.flags = flags;
        }

        /** A stipple: each bit of the 16-bit pattern (low bit first, 1 = drawn) spans factor pixels. */
        public static int makeStipple(int factor, short pattern) { return factor << 16 | (pattern & 0xffff); }

        @Override public int kind() { return IGeom.EDGES; }

        @Override public boolean isHidden() { return (flags & HIDDEN) != 0; }
    }

    /** A round dot of the given pixel size. */
    final class Vertex implements IPrimProps {
        public final Color color;
        public final int size;

        public Vertex(Color color, int size) {
            this.color = color;
            this.size = size;
        }

        @Override public int kind() { return IGeom.POINTS; }
    }
}
