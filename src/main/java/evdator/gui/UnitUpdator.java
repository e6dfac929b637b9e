package evdator.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import thunderheadeng.gui.guiUnitDoubleField;

import evdator.unitsystem.UnitSystem;

/**
 * Keeps unit fields in the units of the unit system: the fields registered here are switched to
 * the unit system's unit of their kind of quantity by {@link #update(UnitSystem)}, which the main
 * window calls on {@code EvdatorData.UNITSYSTEM_CHANGED}. Fields are held weakly.
 */
public final class UnitUpdator
{
    /**
     * Weak keys let fields that are no longer shown be collected without unregistering.
     */
    private static final Set<guiUnitDoubleField> s_comps = Collections.newSetFromMap(new WeakHashMap<>());

    private UnitUpdator() { }

    public static void addComp(guiUnitDoubleField comp) { s_comps.add(comp); }

    /** Shows every registered field in the unit of its kind in {@code units}. */
    public static void update(UnitSystem units)
    {
        // A copy is iterated, so entries dropped from the weak set during the loop do not disturb
        // it.
        for (guiUnitDoubleField comp : new ArrayList<>(s_comps))
        {
            int type = UnitSystem.getType(comp.getDisplayUnit());
            // A negative type means the unit system has no kind for this unit, so the field keeps
            // its unit.
            if (type >= 0)
                comp.setDisplayUnit(units.getUnit(type));
        }
    }
}
