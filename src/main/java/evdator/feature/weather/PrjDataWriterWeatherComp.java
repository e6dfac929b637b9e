/*
 * Fills the project's steady-state weather and site wind data from the model's weather properties,
 * converting each value to SI units or degrees. Ambient temperature and wind direction vary by
 * scenario, so they are taken from the scenario map when it holds a value, and otherwise from the
 * first entry of the property's list.
 */
package evdator.feature.weather;

import java.util.List;
import java.util.Map;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.TypedProp;

import evdator.EvdatorApp;
import evdator.data.EvdatorData;
import evdator.data.RestorableProperties;
import evdator.feature.comps.DefaultFlatDataModel;
import evdator.feature.comps.IPrjDataWriter;
import evdator.io.contamx.PrjData;

/**
 * Writes the weather and wind data into the project data: ambient temperature and wind direction
 * of the scenario, the rest from the weather properties.
 */
public class PrjDataWriterWeatherComp implements IPrjDataWriter
{
    private final DefaultFlatDataModel d_dm;

    public PrjDataWriterWeatherComp(DefaultFlatDataModel dm) { d_dm = dm; }

    @Override
    public Order getOrder() { return Order.NORMAL; }

    @Override
    public void addPrjData(EvdatorApp app, EvdatorData md, Map<TypedProp, Object> scenario, PrjData prjData)
    {
        RestorableProperties props = d_dm.getProps(md);
        // Writes into the weather object the project data already holds rather than replacing it.
        PrjData.WeatherData w = prjData.steadyStateSim;
        w.Ta = scenarioValue(scenario, props, WeatherProps.ambientTemp).get(SI.KELVIN);
        w.Pb = props.get(WeatherProps.absPressure).get(SI.PASCAL);
        w.Ws = props.get(WeatherProps.windSpeed).get(SI.METER.divide(SI.SECOND));
        // A scenario holding a wind direction of 90° gives Wd = 90; without one, the first listed
        // direction is used (0° by default).
        w.Wd = scenarioValue(scenario, props, WeatherProps.windDirection).get(NonSI.DEGREE_ANGLE);
        w.rh = props.get(WeatherProps.relativeHumidity);
        prjData.N = props.get(WeatherProps.relativeNorthDegree).get(NonSI.DEGREE_ANGLE);
        prjData.wH = props.get(WeatherProps.roofWallHeight).get(SI.METER);
        // u is always written as 0; no weather property supplies it.
        prjData.u = 0;
        prjData.Ao = props.get(WeatherProps.localTerrainConst);
        prjData.a = props.get(WeatherProps.velocityProfileExpo);
    }

    /** The scenario's value of a list property, or its first value when the scenario has none. */
    private static UnitDouble scenarioValue(Map<TypedProp, Object> scenario, RestorableProperties props, TypedProp<List<UnitDouble>> prop)
    {
        Object value = scenario.get(prop);
        // Only a UnitDouble counts as a scenario value; a missing key or another type falls back
        // to index 0, so the property's list must not be empty.
        return value instanceof UnitDouble ud ? ud : props.get(prop).get(0);
    }
}
