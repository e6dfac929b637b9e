package evdator.geom;

import java.util.List;
import java.util.Optional;
import java.util.function.BiPredicate;
import java.util.function.Consumer;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.Ray3d;
import thunderheadeng.geometry.Util3D;
import thunderheadeng.geometry.nmt.Face;

import evdator.data.EvdatorData;
import evdator.data.schematics.geom.ISchematicRoom;
import evdator.data.schematics.geom.ISchematicRoom.IComponent;
import evdator.data.schematics.geom.ISchematicRoom.IWallComponent;

/**
 * Finds the rooms of a model at a point or along a segment.
 */
public final class GeomUtil
{
    private GeomUtil() { }

    /** A room face found: the room, its part, the outward face normal and the point on the face. */
    public static class FindResult
    {
        public final ISchematicRoom room;
        public final IComponent component;
        public final Vector3d faceNormal;
        public final Point3d p;

        public FindResult(ISchematicRoom room, IComponent component, Vector3d faceNormal, Point3d p)
        {
            this.room = room;
            this.component = component;
            this.faceNormal = faceNormal;
            this.p = p;
        }

        /** The wall found, empty for a floor or ceiling. */
        public Optional<IWallComponent> getWall()
        {
            // Empty for every part that is not a wall, such as a floor or ceiling.
            return component instanceof IWallComponent w ? Optional.of(w) : Optional.empty();
        }
    }

    private static List<ISchematicRoom> rooms(EvdatorData md)
    {
        // A null model has no rooms.
        return md == null ? List.of() : List.copyOf(md.floors.flattenRooms(ISchematicRoom.class, null));
    }

    /**
     * Passes one result per room face within {@code dist} of {@code p}, with the face's point
     * nearest to {@code p}; runs {@code notFound} when there is none.
     */
    public static void findRooms(EvdatorData md, Point3d p, double dist, Runnable notFound, Consumer<FindResult> found)
    {
        boolean any = false;
        for (ISchematicRoom room : rooms(md))
        {
            // Face i belongs to component i of the room.
            List<Face> faces = room.getModel().getFaces();
            for (int i = 0; i < faces.size(); i++)
            {
                Point3d q = faces.get(i).closestPoint(p);
                // Inclusive: with dist 0, only points lying on a face match.
                if (q.distance(p) <= dist)
                {
                    // Several faces of the same room can each be reported.
                    found.accept(new FindResult(room, room.getComponent(i), faces.get(i).getNormal(), q));
                    any = true;
                }
            }
        }
        // Runs only when no face of any room was within dist.
        if (!any)
            notFound.run();
    }

    /**
     * The room face the filter accepts that the segment from a to b crosses first (at equal places,
     * the face the segment leaves its room through); if it crosses none, the accepted face nearest to
     * the segment's middle within {@code dist}. Null if there is none.
     */
    public static FindResult findRoom(EvdatorData md, Point3d a, Point3d b, double dist,
        BiPredicate<? super ISchematicRoom, ? super IComponent> filter)
    {
        Ray3d seg = new Ray3d(a, Util3D.vector(a, b), a.distance(b));
        Point3d mid = Util3D.getMidPoint(a, b);
        FindResult best = null;
        // Any real key beats this start value.
        double bestKey = Double.MAX_VALUE;
        for (ISchematicRoom room : rooms(md))
        {
            List<Face> faces = room.getModel().getFaces();
            for (int i = 0; i < faces.size(); i++)
            {
                Face f = faces.get(i);
                IComponent comp = room.getComponent(i);
                if (!filter.test(room, comp))
                    continue;
                // NaN means the segment does not cross this face.
                double t = f.intersect(seg);
                Point3d p;
                double key;
                if (!Double.isNaN(t))
                {
                    p = seg.getPoint(t);
                    // A face the segment leaves through (direction along the outward normal) is
                    // ranked 1e-12 earlier. Example: at a shared wall with t = 2, room A's exit
                    // face keys 2 − 1e-12 and beats room B's entry face at 2.
                    key = t - (seg.dir.dot(f.getNormal()) > 0 ? 1e-12 : 0);
                }
                else
                {
                    p = f.closestPoint(mid);
                    if (p.distance(mid) > dist)
                        continue;
                    // Offset by the segment length so that a nearby face ranks after crossings
                    // within the segment. Example: length 5 and a face 0.3 from the middle give a
                    // key of 5.3.
                    key = seg.length + p.distance(mid);
                }
                // Strictly less, so among equal keys the first face found is kept.
                if (key < bestKey)
                {
                    bestKey = key;
                    best = new FindResult(room, comp, f.getNormal(), p);
                }
            }
        }
        return best;
    }
}
