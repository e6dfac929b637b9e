// Stand-in for the maker's library class thunderheadeng.util.PlotData, written from its callers here.
package thunderheadeng.util;

import org.jscience.physics.units.Unit;

/** Points of a plot, given as x,y pairs in their units. */
public class PlotData
{
    public final Unit<?> xUnit;
    public final Unit<?> yUnit;
    /** true: each y holds until the next x (steps); false: straight lines between points. */
    public final boolean step;
    /** x0, y0, x1, y1, ... */
    public final double[] xy;

    public PlotData(Unit<?> xUnit, Unit<?> yUnit, boolean step, double... xy)
    {
        this.xUnit = xUnit;
        this.yUnit = yUnit;
        this.step = step;
        this.xy = xy;
    }

    public int size() { return xy.length / 2; }

    public double getX(int i) { return xy[2 * i]; }

    public double getY(int i) { return xy[2 * i + 1]; }
}
