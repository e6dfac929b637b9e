package evdator.feature.comps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import thunderheadeng.util.TypedProp;

import evdator.data.EvdatorData;
import evdator.data.RestorableProperties;

/**
 * Scenarios from list-valued properties: scenario i takes the i-th value of each list, a shorter
 * list repeating its last value; there are as many scenarios as the longest list has values.
 */
public class ScenarioParameterSrcProps implements IScenarioParameterSrc
{
    private final DefaultFlatDataModel d_dm;
    private final List<TypedProp> d_props;

    public ScenarioParameterSrcProps(DefaultFlatDataModel dm, List<TypedProp> props)
    {
        d_dm = dm;
        d_props = props;
    }

    @Override
    public List<Map<TypedProp, Object>> getScenarios(EvdatorData md)
    {
        RestorableProperties props = d_dm.getProps(md);
        // Starting at 1, all empty lists or no properties still give one scenario, which holds no
        // values.
        int count = 1;
        for (TypedProp prop : d_props)
            count = Math.max(count, ((List<?>) props.get(prop)).size());
        List<Map<TypedProp, Object>> scenarios = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            // Keeps the properties in the order of the given list.
            Map<TypedProp, Object> scenario = new LinkedHashMap<>();
            for (TypedProp prop : d_props)
            {
                List<?> values = (List<?>) props.get(prop);
                if (!values.isEmpty())
                    scenario.put(prop, values.get(Math.min(i, values.size() - 1)));
            }
            scenarios.add(scenario);
        }
        return scenarios;
    }
}
