// Stand-in for the maker's library class thunderheadeng.gui.ValueFields, written from its callers here.
package thunderheadeng.gui;

import org.jscience.physics.units.Unit;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.DoubleVR;

/** Factories for value fields. */
public final class ValueFields {
    private ValueFields() {
    }

    /** A field for values in {@code unit} within {@code range}, starting at {@code value}. */
    public static ValueField<UnitDouble> udFld(double value, DoubleVR range, Unit<?> unit) {
        guiUnitDoubleField f = new guiUnitDoubleField(unit, range);
        f.init(new UnitDouble(value, unit));
        return f;
    }

    /** Same, starting at 0. */
    public static ValueField<UnitDouble> udFld(DoubleVR range, Unit<?> unit) {
        return new guiUnitDoubleField(unit, range);
    }

    public static ValueField<Double> doubleFld(double value) {
        return new guiDoubleField(value);
    }
}
