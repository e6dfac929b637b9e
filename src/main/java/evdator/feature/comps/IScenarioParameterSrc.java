package evdator.feature.comps;

import java.util.List;
import java.util.Map;

import thunderheadeng.util.TypedProp;

import evdator.data.EvdatorData;

/**
 * The scenarios of a run: one map of parameter values per scenario.
 */
public interface IScenarioParameterSrc
{
    /**
     * One map per scenario; a property missing from a map has no value in that run.
     */
    List<Map<TypedProp, Object>> getScenarios(EvdatorData md);
}
