package evdator.data.schematics;

import thunderheadeng.units.UnitDouble;

import evdator.data.Composite;
import evdator.data.schematics.geom.SchematicRoom;
import evdator.geom.Geometry;

/**
 * A floor (level) of the building: its rooms, its elevation and its height.
 */
public class Floor extends Composite<SchematicRoom>
{
    private static final long serialVersionUID = 1L;

    private double d_elevation, d_height;

    /** Elevation and height in {@link Geometry#LENGTH_UNIT}. */
    public Floor(String name, double elevation, double height)
    {
        super(name);
        d_elevation = elevation;
        d_height = height;
    }

    /** The elevation of the floor's base. */
    public UnitDouble getWorkingZ() { return new UnitDouble(d_elevation, Geometry.LENGTH_UNIT); }

    /** The height from the base to the ceiling. */
    public UnitDouble getHeight() { return new UnitDouble(d_height, Geometry.LENGTH_UNIT); }

    /**
     * The new group keeps this floor's elevation and height, so it sits at the same level.
     */
    @Override
    public Floor newGroup(String name) { return new Floor(name, d_elevation, d_height); }

    @Override
    public void restoreFrom(Object obj)
    {
        super.restoreFrom(obj);
        // Elevation and height are copied only from another Floor; any other object restores just
        // the composite's own state.
        if (obj instanceof Floor f)
        {
            d_elevation = f.d_elevation;
            d_height = f.d_height;
        }
    }
}
