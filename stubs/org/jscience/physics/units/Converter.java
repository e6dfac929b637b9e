// Stand-in for the old units API class org.jscience.physics.units.Converter, written from its callers here.
package org.jscience.physics.units;

/** Converts values between two compatible units: y = x * factor + offset. */
public class Converter {
    private final double d_factor;
    private final double d_offset;

    Converter(double factor, double offset) {
        d_factor = factor;
        d_offset = offset;
    }

    public double convert(double x) {
        return x * d_factor + d_offset;
    }
}
