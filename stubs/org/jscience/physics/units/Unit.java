// Stand-in for the old units API class org.jscience.physics.units.Unit, written from its callers here.
package org.jscience.physics.units;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A unit: value in base units = value * scale + offset, with exponents over the base dimensions
 * (length, mass, time, temperature, angle). Equal by value; the symbol is only for toString.
 */
public class Unit<Q> implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The dimensionless unit. */
    public static final Unit<?> ONE = new Unit<>("", 1, 0, 0, 0, 0, 0, 0);

    private final String d_symbol;
    private final double d_scale;
    private final double d_offset;
    private final int[] d_dims;

    Unit(String symbol, double scale, double offset, int... dims) {
        d_symbol = symbol;
        d_scale = scale;
        d_offset = offset;
        d_dims = dims;
    }

    /** This unit multiplied by a factor, with a new symbol (offset dropped). */
    Unit<Q> scaled(String symbol, double factor) {
        return new Unit<>(symbol, d_scale * factor, 0, d_dims);
    }

    /** A unit of the same size whose zero lies at {@code offset} of this unit. */
    Unit<Q> shifted(String symbol, double offset) {
        return new Unit<>(symbol, d_scale, d_offset + offset * d_scale, d_dims);
    }

    public Unit<?> divide(Unit<?> that) {
        return combine(that, -1, that.d_symbol.isEmpty() ? d_symbol
                : (d_symbol.isEmpty() ? "1" : d_symbol) + "/" + wrap(that.d_symbol));
    }

    public Unit<?> pow(int n) {
        if (n == 0) {
            return ONE;
        }
        int[] dims = new int[d_dims.length];
        for (int i = 0; i < dims.length; i++) {
            dims[i] = d_dims[i] * n;
        }
        String exp = n == 1 ? "" : n == 2 ? "²" : n == 3 ? "³" : "^" + n;
        return new Unit<>(d_symbol.isEmpty() ? "" : wrap(d_symbol) + exp, Math.pow(d_scale, n), 0, dims);
    }

    /** True if both units measure the same dimension. */
    public boolean isCompatible(Unit<?> that) {
        return Arrays.equals(d_dims, that.d_dims);
    }

    /** Converter from values in this unit to values in {@code that}; the units must be compatible. */
    public Converter getConverterTo(Unit<?> that) {
        if (!isCompatible(that)) {
            throw new IllegalArgumentException(this + " is not compatible with " + that);
        }
        return new Converter(d_scale / that.d_scale, (d_offset - that.d_offset) / that.d_scale);
    }

    private Unit<?> combine(Unit<?> that, int sign, String symbol) {
        int[] dims = new int[d_dims.length];
        for (int i = 0; i < dims.length; i++) {
            dims[i] = d_dims[i] + sign * that.d_dims[i];
        }
        return new Unit<>(symbol, sign > 0 ? d_scale * that.d_scale : d_scale / that.d_scale, 0, dims);
    }

    private static String wrap(String s) {
        return s.contains("/") || s.contains("·") ? "(" + s + ")" : s;
    }

    private static boolean close(double a, double b) {
        return Math.abs(a - b) <= 1e-12 * Math.max(Math.abs(a), Math.abs(b));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Unit<?> u && isCompatible(u) && close(d_scale, u.d_scale) && close(d_offset, u.d_offset);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(d_dims);
    }

    @Override
    public String toString() {
        return d_symbol;
    }
}
