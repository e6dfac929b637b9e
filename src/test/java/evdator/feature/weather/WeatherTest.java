/*
 * Tests how weather settings reach the generated project: a wind speed typed in the Weather and
 * Wind dialog appears in the steady-state data and is taken back by Undo, and list-valued
 * properties expand into scenarios that the weather writer turns into project values.
 */
package evdator.feature.weather;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;

import thunderheadeng.gui.guiUnitDoubleField;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.TypedProp;

import evdator.EvdatorApp;
import evdator.TestApp;
import evdator.feature.comps.DefaultFlatDataModel;
import evdator.feature.comps.IScenarioParameterSrc;
import evdator.io.contamx.PrjData;

class WeatherTest
{
    @Test
    void dialogEditsGoToTheProjectAndUndo() throws Exception
    {
        EvdatorApp app = TestApp.fresh();
        var shown = TestApp.whenShown("Weather and Wind", w -> {
            ((guiUnitDoubleField) TestApp.fieldAfter(w, "Wind Speed:")).setValue(new UnitDouble(4.5, SI.METER.divide(SI.SECOND)));
            TestApp.press(w, "OK");
        });
        TestApp.click("Model", "Weather and Wind...");
        shown.get(5, TimeUnit.SECONDS);
        assertEquals(4.5, TestApp.prjData(app).steadyStateSim.Ws, 1e-9);
        TestApp.click("Edit", "Undo");
        // 0.0 is the fresh app's wind speed, so Undo must take back the whole dialog edit.
        assertEquals(0.0, TestApp.prjData(app).steadyStateSim.Ws, 1e-9);
    }

    @Test
    void eachListValueMakesAScenarioAndAShorterListRepeatsItsLast() throws Exception
    {
        EvdatorApp app = TestApp.fresh();
        // Picks the flat data model whose props are the very weather component data, compared by
        // identity.
        DefaultFlatDataModel dm = app.getComponents(DefaultFlatDataModel.class).stream()
            .filter(m -> app.getData().getComponentData(WeatherFeature.GUID) == m.getProps(app.getData())).findFirst().orElseThrow();
        TestApp.onEdt(() -> DefaultFlatDataModel.edit(app.getData(), dm.getProps(app.getData()), "Weather", p -> {
            p.set(WeatherProps.ambientTemp, List.of(new UnitDouble(280, SI.KELVIN), new UnitDouble(300, SI.KELVIN)));
            p.set(WeatherProps.windDirection, List.of(new UnitDouble(90, NonSI.DEGREE_ANGLE)));
        }));
        // Two temperatures and one direction give two scenarios; the second uses 300 K and repeats
        // the single 90 degree direction.
        List<Map<TypedProp, Object>> scenarios = app.getComponents(IScenarioParameterSrc.class).get(0).getScenarios(app.getData());
        assertEquals(2, scenarios.size());
        // A fresh PrjData, so its Ta and Wd can only come from this writer.
        PrjData second = new PrjData();
        app.getComponents(PrjDataWriterWeatherComp.class).get(0).addPrjData(app, app.getData(), scenarios.get(1), second);
        assertEquals(300.0, second.steadyStateSim.Ta, 1e-9);
        assertEquals(90.0, second.steadyStateSim.Wd, 1e-9);
    }
}
