// Stand-in for the maker's library class thunderheadeng.units.UnitDouble, written from its callers here.
package thunderheadeng.units;

import java.io.Serializable;
import java.util.Objects;

import org.jscience.physics.units.Unit;

/** An immutable double value with its unit. */
public class UnitDouble implements Serializable {
    private static final long serialVersionUID = 1L;

    private final double d_value;
    private final Unit<?> d_unit;

    public UnitDouble(double value, Unit<?> unit) {
        d_value = value;
        d_unit = unit;
    }

    /** Converts {@code value} from one unit to another. */
    public static double convert(double value, Unit<?> from, Unit<?> to) {
        return from.getConverterTo(to).convert(value);
    }

    /** The number in this value's own unit. */
    public double getValue() {
        return d_value;
    }

    /** The value expressed in {@code unit}. */
    public double getValue(Unit<?> unit) {
        return convert(d_value, d_unit, unit);
    }

    /** Same as {@link #getValue(Unit)}. */
    public double get(Unit<?> unit) {
        return getValue(unit);
    }

    public Unit<?> getUnit() {
        return d_unit;
    }

    /** The same quantity in {@code unit}. */
    public UnitDouble convert(Unit<?> unit) {
        return new UnitDouble(getValue(unit), unit);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UnitDouble u && Double.compare(d_value, u.d_value) == 0 && d_unit.equals(u.d_unit);
    }

    @Override
    public int hashCode() {
        return Objects.hash(d_value, d_unit);
    }

    @Override
    public String toString() {
        String u = d_unit.toString();
        return u.isEmpty() ? Double.toString(d_value) : d_value + " " + u;
    }
}
