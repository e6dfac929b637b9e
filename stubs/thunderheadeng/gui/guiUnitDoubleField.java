// Stand-in for the maker's library class thunderheadeng.gui.guiUnitDoubleField, written from its callers here.
package thunderheadeng.gui;

import java.text.ParseException;

import org.jscience.physics.units.Unit;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.units.UnitDoubleVR;
import thunderheadeng.util.DoubleVR;
import thunderheadeng.util.Global;

/**
 * A field holding a UnitDouble, shown and typed in its display unit ("12.5 Pa"; the unit symbol
 * may be left out). A value whose unit does not fit the display unit is shown in its own unit.
 * Typed values outside the valid range are rejected. Starts at 0 in the display unit.
 */
public class guiUnitDoubleField extends guiValueField<UnitDouble> {
    private static final long serialVersionUID = 1L;

    private Unit<?> d_unit;
    private final DoubleVR d_range;
    private final UnitDoubleVR d_udRange;

    public guiUnitDoubleField(Unit<?> unit) {
        this(unit, DoubleVR.UNBOUNDED, null);
    }

    /** @param range valid numbers in the display unit */
    public guiUnitDoubleField(Unit<?> unit, DoubleVR range) {
        this(unit, range, null);
    }

    public guiUnitDoubleField(Unit<?> unit, UnitDoubleVR range) {
        this(unit, DoubleVR.UNBOUNDED, range);
    }

    private guiUnitDoubleField(Unit<?> unit, DoubleVR range, UnitDoubleVR udRange) {
        d_unit = unit;
        d_range = range;
        d_udRange = udRange;
        init(new UnitDouble(0, unit));
    }

    public Unit<?> getDisplayUnit() {
        return d_unit;
    }

    /** Shows the value in {@code unit} from now on. */
    public void setDisplayUnit(Unit<?> unit) {
        d_unit = unit;
        setValue(getValue());
    }

    @Override
    protected UnitDouble parse(String text) throws ParseException {
        String symbol = d_unit.toString();
        if (!symbol.isEmpty() && text.endsWith(symbol))
            text = text.substring(0, text.length() - symbol.length()).trim();
        UnitDouble value = new UnitDouble(parseDouble(text), d_unit);
        if (!d_range.isValid(value.getValue()) || (d_udRange != null && !d_udRange.isValid(value)))
            throw new ParseException(text, 0);
        return value;
    }

    @Override
    protected String toString(UnitDouble value, int digits) {
        Unit<?> unit = value.getUnit().isCompatible(d_unit) ? d_unit : value.getUnit();
        String symbol = unit.toString();
        return Global.format(value.get(unit), digits) + (symbol.isEmpty() ? "" : " " + symbol);
    }
}
