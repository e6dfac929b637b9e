// Stand-in for the old units API class org.jscience.physics.units.NonSI, written from its callers here.
package org.jscience.physics.units;

/** Units outside the SI. */
public final class NonSI {
    private NonSI() {
    }

    public static final Unit<?> DEGREE_ANGLE = SI.RADIAN.scaled("°", Math.PI / 180);
}
