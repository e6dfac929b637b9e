package evdator.data.value;

import java.io.Serializable;

import org.jscience.physics.units.Unit;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.PlotData;

/**
 * A function given by its points in order of x, joined by straight lines. A curve fit (cubic
 * spline, trigonometric) is kept as the dense points it was sampled at.
 */
public class PiecewiseFunction1d implements IFunction1d
{
    private static final long serialVersionUID = 1L;

    /** One point of the function. */
    public static class Entry implements Serializable
    {
        private static final long serialVersionUID = 1L;

        public final UnitDouble x, y;

        public Entry(UnitDouble x, UnitDouble y)
        {
            this.x = x;
            this.y = y;
        }
    }

    /** The points, in order of x. */
    public final Entry[] entries;

    /**
     * The array is kept as given and not copied, so a caller must not change it afterwards.
     */
    public PiecewiseFunction1d(Entry... entries) { this.entries = entries; }

    /** The function through the x,y pairs of the plot data, in its units. */
    public static PiecewiseFunction1d newFunction(PlotData pd)
    {
        // One entry per point of the plot data, x in its xUnit and y in its yUnit; empty plot data
        // gives a function with no entries.
        Entry[] entries = new Entry[pd.size()];
        for (int i = 0; i < entries.length; i++)
            entries[i] = new Entry(new UnitDouble(pd.getX(i), pd.xUnit), new UnitDouble(pd.getY(i), pd.yUnit));
        return new PiecewiseFunction1d(entries);
    }

    @Override
    public PiecewiseFunction1d toPiecewise(Unit<?> xUnit)
    {
        // Only x is converted; each new entry shares this function's y value.
        Entry[] entries = new Entry[this.entries.length];
        for (int i = 0; i < entries.length; i++)
            entries[i] = new Entry(this.entries[i].x.convert(xUnit), this.entries[i].y);
        return new PiecewiseFunction1d(entries);
    }
}
