// Stand-in for the maker's library class thunderheadeng.geometry.Util, written from its callers here.
package thunderheadeng.geometry;

public final class Util {
    private Util() {}

    public static double feetToMeters(double feet) { return feet * 0.3048; }
}
