package evdator.data.schematics.geom;

import java.awt.Color;
import java.util.function.BiConsumer;

/**
 * An object attached to rooms that colours parts of them when they are drawn.
 */
public interface ISchematicRoomColorSrc
{
    /** Passes the colour of each part of {@code room} this object colours. */
    void getRoomColors(ISchematicRoom room, BiConsumer<ISchematicRoom.IComponent, Color> compColor);
}
