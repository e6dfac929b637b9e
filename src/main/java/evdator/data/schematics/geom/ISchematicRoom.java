package evdator.data.schematics.geom;

import java.io.Serializable;
import java.util.Collection;

import javax.vecmath.Point3d;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.nmt.Face;
import thunderheadeng.geometry.nmt.Model;
import thunderheadeng.util.Pair;

import evdator.data.schematics.Floor;
import evdator.data.schematics.ISchematicObj;

/**
 * A room of the schematic: a closed volume on a floor whose boundary faces (floor, ceiling, walls)
 * have outward normals. Other objects attach to its faces.
 */
public interface ISchematicRoom extends ISchematicObj
{
    /** What the room stands for. */
    enum Type { ZONE, CEILING }

    /** A part of the room's boundary: a wall, the floor or the ceiling (a value object). */
    interface IComponent extends Serializable { }

    /** A planar piece of a room's boundary. */
    interface IPatch
    {
        /** The piece as a one-face model and that face; {@code flip} reverses the normal to point inward. */
        Pair<Model, Face> toNmt(ISchematicRoom room, boolean flip);
    }

    /** A wall of a room; equal walls have the same place and orientation. */
    interface IWallComponent extends IComponent, IPatch
    {
        /**
         * For a Wall this spans its whole bottom edge and the height z0 to z1.
         */
        AABox getBounds(ISchematicRoom room);

        /**
         * Splits the wall of {@code src} where the walls of the near rooms lie against it; the piece
         * holding {@code p} comes first (empty if {@code p} is not on the wall).
         */
        Collection<? extends IPatch> subdivide(ISchematicRoom src, Point3d p, Collection<ISchematicRoom> nearRooms);
    }

    /**
     * ZonesWriter writes this name as the PRJ zone name.
     */
    String getName();

    /**
     * flattenRooms filters on this value. A SchematicRoom is always ZONE.
     */
    Type getType();

    /** The floor the room is on, or null. */
    Floor getLevel();

    /** The boundary; empty for a room without geometry. */
    Model getModel();

    /** The component of the model's face at the index. */
    IComponent getComponent(int faceIx);

    /** The point of the room's floor straight above or below {@code loc}, or null outside the footprint. */
    Point3d getZProjectedLoc(Point3d loc);

    /** The attached objects of the class. */
    <T> Collection<? extends T> getConnections(Class<T> cls);
}
