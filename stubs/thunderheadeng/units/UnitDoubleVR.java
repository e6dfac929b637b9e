// Stand-in for the maker's library class thunderheadeng.units.UnitDoubleVR, written from its callers here.
package thunderheadeng.units;

import org.jscience.physics.units.Unit;

/** A valid range for UnitDouble values: bounds in one unit, each inclusive or not. */
public class UnitDoubleVR {
    private final double d_lo;
    private final double d_hi;
    private final Unit<?> d_unit;
    private final boolean d_loIncl;
    private final boolean d_hiIncl;

    private UnitDoubleVR(double lo, double hi, Unit<?> unit, boolean loIncl, boolean hiIncl) {
        d_lo = lo;
        d_hi = hi;
        d_unit = unit;
        d_loIncl = loIncl;
        d_hiIncl = hiIncl;
    }

    /** The range from {@code lo} to {@code hi} in {@code unit}. */
    public static UnitDoubleVR between(double lo, double hi, Unit<?> unit, boolean loIncl, boolean hiIncl) {
        return new UnitDoubleVR(lo, hi, unit, loIncl, hiIncl);
    }

    public Unit<?> getUnit() {
        return d_unit;
    }

    /** True if {@code value}, converted to this range's unit, lies inside the range. */
    public boolean isValid(UnitDouble value) {
        double v = value.get(d_unit);
        return (d_loIncl ? v >= d_lo : v > d_lo) && (d_hiIncl ? v <= d_hi : v < d_hi);
    }
}
