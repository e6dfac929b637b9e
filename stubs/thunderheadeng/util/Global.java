// Stand-in for the maker's library class thunderheadeng.util.Global, written from its callers here.
package thunderheadeng.util;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

import thunderheadeng.units.UnitDouble;

/** Locale-aware number text: significant digits, no grouping, trailing zeros dropped. */
public final class Global
{
    private static Locale s_locale = Locale.getDefault();

    private Global() { }

    public static void setLocale(Locale locale) { s_locale = locale; }

    /** {@code d} to {@code digits} significant digits (plain or with an exponent, e.g. "1e-15"). */
    public static String format(double d, int digits)
    {
        String s = String.format(s_locale, "%." + digits + "g", d);
        DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance(s_locale);
        int e = s.indexOf('e');
        if (e < 0) e = s.length();
        int end = e;
        if (s.lastIndexOf(dfs.getDecimalSeparator(), e) >= 0)
        {
            while (s.charAt(end - 1) == dfs.getZeroDigit()) end--;
            if (s.charAt(end - 1) == dfs.getDecimalSeparator()) end--;
        }
        return s.substring(0, end) + s.substring(e);
    }

    /** The value to 6 significant digits followed by its unit. */
    public static String format(UnitDouble ud)
    {
        String unit = ud.getUnit().toString();
        return format(ud.getValue(), 6) + (unit.isEmpty() ? "" : " " + unit);
    }
}
