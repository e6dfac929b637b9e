// Stand-in for the maker's library class thunderheadeng.geometry.objs.EmptyGeom, written from its callers here.
package thunderheadeng.geometry.objs;

/** Geometry with no primitives. */
public final class EmptyGeom implements IGeom {
    private static final long serialVersionUID = 1L;

    public static final EmptyGeom INSTANCE = new EmptyGeom();

    private EmptyGeom() {}

    @Override
    public void getPrims(PrimSink sink) {}

    private Object readResolve() { return INSTANCE; }
}
