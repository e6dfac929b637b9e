package evdator.data.property;

import java.awt.Component;
import java.util.function.Function;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.units.UnitDoubleVR;
import thunderheadeng.util.TypedProp;

import evdator.data.value.IFunction1d;
import evdator.unitsystem.UnitSystem;

/**
 * A property holding a function of one variable, with what its editor needs: the axes, the plot
 * bounds and ready-made functions to load.
 */
public class Function1dProp extends TypedProp<IFunction1d>
{
    private static final long serialVersionUID = 1L;

    /** An axis: its label, field width in characters and valid range. */
    public static class Var
    {
        public final String label;
        /**
         * Field width in characters.
         */
        public final int width;
        public final UnitDoubleVR range;
        /** The {@link UnitSystem} type code of the quantity, from the range's unit. */
        public final int unitType;

        public Var(String label, int width, UnitDoubleVR range)
        {
            this.label = label;
            this.width = width;
            this.range = range;
            // Taken once from the range's unit; later unit changes do not update it.
            unitType = UnitSystem.getType(range.getUnit());
        }
    }

    /** A ready-made function, offered under a group; made with the editor as parent of any prompt. */
    public static class PredefFunction
    {
        public final String group, label;
        /**
         * Given the editor as parent for any prompt, it returns the function to load.
         */
        public final Function<Component, IFunction1d> function;

        public PredefFunction(String group, String label, Function<Component, IFunction1d> function)
        {
            this.group = group;
            this.label = label;
            this.function = function;
        }
    }

    public final String desc, longDesc, displayName;
    public final Var x, y;
    /** The plotted range: x0, y0, x1, y1. */
    public final UnitDouble[] bounds;
    public final PredefFunction[] predef;

    public Function1dProp(String key, IFunction1d def, String desc, String longDesc, String displayName, Var x, Var y,
        UnitDouble[] bounds, PredefFunction[] predef)
    {
        // def is the property's default value.
        super(key, def);
        this.desc = desc;
        this.longDesc = longDesc;
        this.displayName = displayName;
        this.x = x;
        this.y = y;
        // The array is kept as given, not copied; it holds four values in the order x0, y0, x1,
        // y1.
        this.bounds = bounds;
        this.predef = predef;
    }
}
