package evdator.feature.comps;

import java.util.Map;

import thunderheadeng.util.TypedProp;

import evdator.EvdatorApp;
import evdator.data.EvdatorData;
import evdator.io.contamx.PrjData;

/**
 * Writes a feature's part of the project file data for one scenario.
 */
public interface IPrjDataWriter
{
    /** When a writer runs: every BEFORE_NORMAL writer runs before the NORMAL ones. */
    enum Order { BEFORE_NORMAL, NORMAL }

    /**
     * Only the order between the two groups is set; writers in one group should not rely on each
     * other's order.
     */
    Order getOrder();

    /** Adds the feature's data to the project data; {@code scenario} holds this run's parameter values. */
    void addPrjData(EvdatorApp app, EvdatorData md, Map<TypedProp, Object> scenario, PrjData prjData);
}
