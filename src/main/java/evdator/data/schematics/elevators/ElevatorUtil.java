package evdator.data.schematics.elevators;

import evdator.data.EvdatorData;
import evdator.data.schematics.geom.ISchematicRoom;

/**
 * Level look-ups for the objects of the schematic.
 */
public final class ElevatorUtil
{
    private ElevatorUtil() { }

    /** The floor (level) a room is on, or null; it is the reference object of the PRJ level. */
    public static Object getFloor(EvdatorData md, Object room)
    {
        // Gives null for anything that is not a room, and for a room whose parent is not a Floor.
        return room instanceof ISchematicRoom r ? r.getLevel() : null;
    }
}
