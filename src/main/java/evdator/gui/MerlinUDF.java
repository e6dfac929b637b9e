package evdator.gui;

import org.jscience.physics.units.Unit;

import thunderheadeng.gui.guiUnitDoubleField;
import thunderheadeng.util.DoubleVR;

import evdator.EvdatorApp;
import evdator.unitsystem.UnitSystem;

/**
 * A field for a value with a unit. Made with a unit type code of {@link UnitSystem} it shows the
 * value in the unit system's unit of that type, and follows unit system changes; made with a
 * unit it keeps that unit.
 */
public class MerlinUDF extends guiUnitDoubleField
{
    private static final long serialVersionUID = 1L;

    public MerlinUDF(int unitType) { this(unitType, DoubleVR.UNBOUNDED); }

    /** @param range the valid numbers, in the unit shown */
    public MerlinUDF(int unitType, DoubleVR range)
    {
        // Only fields made with a unit type register to follow unit system changes. The unit
        // constructor below keeps its unit.
        super(units().getUnit(unitType), range);
        UnitUpdator.addComp(this);
    }

    public MerlinUDF(Unit<?> unit) { super(unit); }

    /** The program's unit system (SI before the program has started). */
    private static UnitSystem units()
    {
        EvdatorApp app = EvdatorApp.getApp();
        // Before the app exists, a new UnitSystem is used.
        return app != null ? app.getUnitSystem() : new UnitSystem();
    }
}
