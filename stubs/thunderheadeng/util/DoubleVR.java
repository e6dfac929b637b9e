// Stand-in for the maker's library class thunderheadeng.util.DoubleVR, written from its callers here.
package thunderheadeng.util;

/** A valid range for doubles, each bound inclusive or not. */
public class DoubleVR
{
    public static final DoubleVR UNBOUNDED = new DoubleVR(Double.NEGATIVE_INFINITY, true, Double.POSITIVE_INFINITY, true);

    public final double min;
    public final boolean minIncl;
    public final double max;
    public final boolean maxIncl;

    public DoubleVR(double min, boolean minIncl, double max, boolean maxIncl)
    {
        this.min = min;
        this.minIncl = minIncl;
        this.max = max;
        this.maxIncl = maxIncl;
    }

    /** Values above {@code min} (or equal to it when inclusive). */
    public static DoubleVR above(double min, boolean inclusive) { return new DoubleVR(min, inclusive, Double.POSITIVE_INFINITY, true); }

    public boolean isValid(double v) { return (minIncl ? v >= min : v > min) && (maxIncl ? v <= max : v < max); }
}
