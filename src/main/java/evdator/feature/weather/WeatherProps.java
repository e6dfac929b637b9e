/*
 * Declares the typed weather and wind properties and their defaults. Ambient temperature and wind
 * direction are lists with one value per scenario, and the project writer falls back to their
 * first entry. The other properties hold a single value, either in a unit or as a plain number.
 */
package evdator.feature.weather;

import java.util.List;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.TypedProp;

/**
 * The weather and wind properties edited by {@link EditWeatherDlg}; the defaults are those of the
 * project file. Ambient temperature and wind direction hold one value per scenario.
 */
public class WeatherProps
{
    /**
     * 293.15 K is 20 °C.
     */
    public static final TypedProp<List<UnitDouble>> ambientTemp = new TypedProp<>("ambientTemp", List.of(new UnitDouble(293.15, SI.KELVIN)));
    public static final TypedProp<UnitDouble> absPressure = new TypedProp<>("absPressure", new UnitDouble(101325, SI.PASCAL));
    /**
     * A plain number with no unit; the writer passes it on unconverted.
     */
    public static final TypedProp<Double> relativeHumidity = new TypedProp<>("relativeHumidity", 0.0);
    public static final TypedProp<Double> humidityRatio = new TypedProp<>("humidityRatio", 0.0);
    public static final TypedProp<Double> massFraction = new TypedProp<>("massFraction", 0.0);
    public static final TypedProp<UnitDouble> windSpeed = new TypedProp<>("windSpeed", new UnitDouble(0, SI.METER.divide(SI.SECOND)));
    public static final TypedProp<List<UnitDouble>> windDirection = new TypedProp<>("windDirection", List.of(new UnitDouble(0, NonSI.DEGREE_ANGLE)));
    public static final TypedProp<UnitDouble> relativeNorthDegree = new TypedProp<>("relativeNorthDegree", new UnitDouble(0, NonSI.DEGREE_ANGLE));
    /**
     * At this default height of 10 m, the term (h / 10 m)^(2a) equals 1.
     */
    public static final TypedProp<UnitDouble> roofWallHeight = new TypedProp<>("roofWallHeight", new UnitDouble(10, SI.METER));
    public static final TypedProp<Double> localTerrainConst = new TypedProp<>("localTerrainConst", 0.6);
    /**
     * With the default height of 10 m, the windSpeedModifier default works out to 0.6² · 1 = 0.36.
     * It is a fixed number, so it must be recomputed by hand if this, localTerrainConst or
     * roofWallHeight changes.
     */
    public static final TypedProp<Double> velocityProfileExpo = new TypedProp<>("velocityProfileExpo", 0.28);
    /** C² (h / 10 m)^(2a) of the defaults above. */
    public static final TypedProp<Double> windSpeedModifier = new TypedProp<>("windSpeedModifier", 0.6 * 0.6);
}
