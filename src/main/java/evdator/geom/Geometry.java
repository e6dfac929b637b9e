package evdator.geom;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

/**
 * Constants of the model geometry.
 */
public final class Geometry
{
    /**
     * Not instantiable: the class only holds constants.
     */
    private Geometry() { }

    /** The unit of the coordinates and lengths the geometry is stored in. */
    public static final Unit<?> LENGTH_UNIT = SI.METER;
}
