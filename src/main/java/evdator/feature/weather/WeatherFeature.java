/*
 * Assembles the weather Feature from a flat data model keyed by GUID over WeatherProps, a project
 * data writer, a menu item under the "model" node at position 10, a hotkey, and a scenario
 * parameter source. Ambient temperature and wind direction are the two scenario parameters,
 * matching the properties edited as value lists.
 */
package evdator.feature.weather;

import java.util.Arrays;

import evdator.feature.Feature;
import evdator.feature.comps.DefaultFlatDataModel;
import evdator.feature.comps.IAppMenuItem;
import evdator.feature.comps.IHotkey;
import evdator.feature.comps.IScenarioParameterSrc;
import evdator.feature.comps.ScenarioParameterSrcProps;

public class WeatherFeature
{
    public static final String GUID = "Weather.data";

    public static Feature create()
    {
        DefaultFlatDataModel dataModel = new DefaultFlatDataModel(GUID, WeatherProps.class);

        var dataWriter = new PrjDataWriterWeatherComp(dataModel);

        IAppMenuItem menuItem = root -> root.getNode("model")
                                            .add(10, EditWeatherAction.UI_HOOK.getMenuItem());

        IHotkey hotkey = new WeatherHotkey();

        IScenarioParameterSrc scenariosComp
                = new ScenarioParameterSrcProps(dataModel, Arrays.asList(WeatherProps.ambientTemp, WeatherProps.windDirection));

        return new Feature(menuItem, hotkey, dataModel, dataWriter, scenariosComp);
    }
}
