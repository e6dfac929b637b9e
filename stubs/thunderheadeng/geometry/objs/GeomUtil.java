// Stand-in for the maker's library class thunderheadeng.geometry.objs.GeomUtil, written from its callers here.
package thunderheadeng.geometry.objs;

public final class GeomUtil {
    private GeomUtil() {}

    /** Geometry made of the members' primitives, in member order. */
    public static IGeom group(IGeom... members) { return new Group(members.clone()); }

    public static final class Group implements IGeom {
        private static final long serialVersionUID = 1L;

        public final IGeom[] members;

        Group(IGeom[] members) { this.members = members; }

        @Override
        public void getPrims(PrimSink sink) {
            for (IGeom g : members) { g.getPrims(sink); }
        }
    }
}
