// Stand-in for the old units API class org.jscience.physics.units.SI, written from its callers here.
package org.jscience.physics.units;

/** SI units and prefixes. */
public final class SI {
    private SI() {
    }

    public static final Unit<?> METER = new Unit<>("m", 1, 0, 1, 0, 0, 0, 0);
    public static final Unit<?> KILOGRAM = new Unit<>("kg", 1, 0, 0, 1, 0, 0, 0);
    public static final Unit<?> GRAM = KILOGRAM.scaled("g", 1e-3);
    public static final Unit<?> SECOND = new Unit<>("s", 1, 0, 0, 0, 1, 0, 0);
    public static final Unit<?> KELVIN = new Unit<>("K", 1, 0, 0, 0, 0, 1, 0);
    public static final Unit<?> RADIAN = new Unit<>("rad", 1, 0, 0, 0, 0, 0, 1);
    public static final Unit<?> CELSIUS = KELVIN.shifted("°C", 273.15);
    public static final Unit<?> PASCAL = new Unit<>("Pa", 1, 0, -1, 1, -2, 0, 0);

    /** The unit 1000 times {@code unit}, e.g. KILO(GRAM) is kg. */
    public static <Q> Unit<Q> KILO(Unit<Q> unit) {
        return unit.scaled("k" + unit, 1e3);
    }
}
