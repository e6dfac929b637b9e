package evdator.mv.tools;

import java.util.function.BiPredicate;

import javax.vecmath.Point3d;

import thunderheadeng.geometry.Ray3d;
import thunderheadeng.scene3d.picking.ISnapConstraint;

import evdator.data.EvdatorData;
import evdator.data.schematics.geom.ISchematicRoom;
import evdator.data.schematics.geom.ISchematicRoom.IComponent;

/**
 * Keeps a dragged point on the room surfaces the filter accepts (of one room, if given).
 */
public class RoomSnapConstraint implements ISnapConstraint
{
    private final EvdatorData d_md;
    private final ISchematicRoom d_room;
    private final BiPredicate<? super ISchematicRoom, ? super IComponent> d_filter;

    /** {@code room}: the only room to stay on, or null for any. */
    public RoomSnapConstraint(EvdatorData md, ISchematicRoom room, BiPredicate<? super ISchematicRoom, ? super IComponent> filter)
    {
        d_md = md;
        d_room = room;
        d_filter = filter;
    }

    @Override
    public Point3d snap(Ray3d pickRay)
    {
        // The room restriction is folded into the filter, so other rooms sort as invalid; the
        // first valid location is the nearest accepted one, and null when there is none.
        return RoomLocFunc.findLocations(d_md, pickRay, (r, c) -> (d_room == null || r == d_room) && d_filter.test(r, c))
            .stream().filter(RoomLocFunc.Location::isValid).map(l -> l.loc).findFirst().orElse(null);
    }
}
