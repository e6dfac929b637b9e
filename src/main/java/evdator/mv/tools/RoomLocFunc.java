package evdator.mv.tools;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BiPredicate;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.GeomConstants;
import thunderheadeng.geometry.Ray3d;
import thunderheadeng.geometry.nmt.Face;

import evdator.data.EvdatorData;
import evdator.data.schematics.geom.ISchematicRoom;
import evdator.data.schematics.geom.ISchematicRoom.IComponent;

/**
 * Finds the room surfaces under a pick ray for a tool. The ray sees through the faces that face it
 * (the near walls and ceilings, drawn see-through): a hit counts where the ray leaves a room, and
 * with it every face that lies on the same spot, so a wall two rooms share gives one location per
 * room. The locations come valid first, then by distance along the ray.
 */
public class RoomLocFunc
{
    /** Takes the locations under the mouse. */
    @FunctionalInterface
    public interface LocFunc
    {
        void accept(MerlinTool<?> tool, Iterable<Location> locs);
    }

    /** Called on a click at a valid location, with the component clicked. */
    @FunctionalInterface
    public interface NextValidFunc
    {
        void accept(MerlinTool<?> tool, Component comp);
    }

    /** A room surface under the ray: the room, its part, the point and the outward normal. */
    public static class Location
    {
        public final ISchematicRoom room;
        public final IComponent component;
        public final Point3d loc;
        public final Vector3d normal;
        private final boolean d_valid;
        private final double d_dist;
        private final boolean d_seen;

        Location(ISchematicRoom room, IComponent component, Point3d loc, Vector3d normal, boolean valid, double dist, boolean seen)
        {
            this.room = room;
            this.component = component;
            this.loc = loc;
            this.normal = normal;
            d_valid = valid;
            d_dist = dist;
            d_seen = seen;
        }

        /** True if the tool's filter accepts the room and part. */
        public boolean isValid() { return d_valid; }
    }

    final LocFunc d_locFunc;
    final NextValidFunc d_nextValidFunc;
    private final BiPredicate<? super ISchematicRoom, ? super IComponent> d_filter;

    public RoomLocFunc(LocFunc locFunc, NextValidFunc nextValidFunc, BiPredicate<? super ISchematicRoom, ? super IComponent> filter)
    {
        d_locFunc = locFunc;
        d_nextValidFunc = nextValidFunc;
        d_filter = filter;
    }

    /** The locations under the ray, with this function's filter. */
    public List<Location> getLocations(EvdatorData md, Ray3d ray) { return findLocations(md, ray, d_filter); }

    /** The locations of the model's rooms under the ray, valid first, then by distance. */
    public static List<Location> findLocations(EvdatorData md, Ray3d ray, BiPredicate<? super ISchematicRoom, ? super IComponent> filter)
    {
        List<Location> seen = new ArrayList<>(), facing = new ArrayList<>();
        for (ISchematicRoom room : md.floors.flattenRooms(ISchematicRoom.class, null))
        {
            List<Face> faces = room.getModel().getFaces();
            for (int i = 0; i < faces.size(); i++)
            {
                Face f = faces.get(i);
                double t = f.intersect(ray);
                // NaN means the ray misses the face.
                if (Double.isNaN(t))
                    continue;
                // The part is looked up by face index, so faces and parts share one order.
                IComponent comp = room.getComponent(i);
                // A positive dot product with the outward normal means the ray leaves the room
                // through this face; faces facing the ray count only where they meet such an exit.
                boolean leaving = ray.dir.dot(f.getNormal()) > 0;
                Location loc = new Location(room, comp, ray.getPoint(t), f.getNormal(), filter.test(room, comp), t, leaving);
                (leaving ? seen : facing).add(loc);
            }
        }
        List<Location> result = new ArrayList<>(seen);
        for (Location l : facing)
            for (Location s : seen)
                if (s.loc.distance(l.loc) <= GeomConstants.EPS)
                {
                    // The facing face takes the exit's point and distance but keeps its own room,
                    // part, normal and validity, and is marked unseen.
                    result.add(new Location(l.room, l.component, s.loc, l.normal, l.d_valid, s.d_dist, false));
                    break;
                }
        // False sorts first, so valid comes before invalid, then smaller ray parameter, then exits
        // before faces facing the ray. A wall at 5 that room A exits and room B faces gives A,
        // then B.
        result.sort(Comparator.comparing((Location l) -> !l.d_valid).thenComparingDouble(l -> l.d_dist)
            .thenComparing(l -> !l.d_seen));
        return result;
    }
}
