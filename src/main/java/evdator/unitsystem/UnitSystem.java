package evdator.unitsystem;

import java.util.Map;
import java.util.TreeMap;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

/**
 * The units values are shown in. The program shows SI units only; each kind of quantity has a
 * type code, used by fields that show values of that kind (e.g. {@code new MerlinUDF(PRESSURE)}).
 */
public class UnitSystem
{
    /** Type codes of the kinds of quantity. */
    public static final int LENGTH = 0, AREA = 1, VELOCITY = 2, TEMPERATURE = 3, ANGLE = 5, NONE = 10,
        PRESSURE = 15, FLOW_RATE = 17;

    /**
     * Map.of throws on a repeated code, so the codes must be distinct. The tree map keeps them
     * ascending, so getType returns the lowest code whose unit is compatible.
     */
    private static final Map<Integer, Unit<?>> UNITS = new TreeMap<>(Map.of(
        LENGTH, SI.METER,
        AREA, SI.METER.pow(2),
        VELOCITY, SI.METER.divide(SI.SECOND),
        TEMPERATURE, SI.CELSIUS,
        ANGLE, NonSI.DEGREE_ANGLE,
        NONE, Unit.ONE,
        PRESSURE, SI.PASCAL,
        FLOW_RATE, SI.KILOGRAM.divide(SI.SECOND)));

    /** The unit of the type code; throws for an unknown code. */
    public Unit<?> getUnit(int type)
    {
        // The codes have gaps: 4 is no code and throws.
        Unit<?> unit = UNITS.get(type);
        if (unit == null)
            throw new IllegalArgumentException("unknown unit type " + type);
        return unit;
    }

    /** The type code of the kind of quantity the unit measures (any unit of it), or -1 if none. */
    public static int getType(Unit<?> unit)
    {
        // Compatible means the same dimension, so kilometres give LENGTH and kelvin gives
        // TEMPERATURE.
        for (Map.Entry<Integer, Unit<?>> e : UNITS.entrySet())
            if (e.getValue().isCompatible(unit))
                return e.getKey();
        return -1;
    }

    public Unit<?> getLength() { return getUnit(LENGTH); }

    public Unit<?> getArea() { return getUnit(AREA); }

    public Unit<?> getVelocity() { return getUnit(VELOCITY); }

    /** Degrees Celsius, as the temperature defaults are given (20 °C). */
    public Unit<?> getTemperature() { return getUnit(TEMPERATURE); }

    /** Degrees. */
    public Unit<?> getAngle() { return getUnit(ANGLE); }

    public Unit<?> getPressure() { return getUnit(PRESSURE); }

    /** Mass flow rate, kg/s. */
    public Unit<?> getDesignFlowRate() { return getUnit(FLOW_RATE); }
}
