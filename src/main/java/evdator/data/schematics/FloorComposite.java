package evdator.data.schematics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import evdator.Intl;
import evdator.data.Composite;
import evdator.data.schematics.geom.ISchematicRoom;
import evdator.geom.Geometry;

/**
 * The floors of the building, the root of the rooms.
 */
public class FloorComposite extends Composite<Floor>
{
    private static final long serialVersionUID = 1L;

    public FloorComposite() { this(Intl.intl("Floors")); }

    public FloorComposite(String name) { super(name); }

    @Override
    public FloorComposite newGroup(String name) { return new FloorComposite(name); }

    /** The rooms of the class at any depth, only those of the type unless it is null. */
    public <T> Collection<T> flattenRooms(Class<T> cls, ISchematicRoom.Type type)
    {
        // A null type takes rooms of every type. Members that are not rooms never match, whatever
        // cls is.
        return flatten(cls, r -> r instanceof ISchematicRoom room && (type == null || room.getType() == type));
    }

    /** The floors from the lowest elevation up (equal elevations in tree order). */
    public List<Floor> getSortedFloors()
    {
        List<Floor> floors = new ArrayList<>(flatten(Floor.class));
        // List.sort is stable, so floors with the same elevation keep the order flatten gives
        // them.
        floors.sort(Comparator.comparingDouble(f -> f.getWorkingZ().get(Geometry.LENGTH_UNIT)));
        return floors;
    }
}
