package evdator.feature;

/**
 * Change keys of the program's own events.
 */
public final class EvdatorEvents
{
    /**
     * Only a holder of key classes, so it is never instantiated.
     */
    private EvdatorEvents() { }

    /** Posted, as its class, when a simulation run has added its results. */
    public static final class SimulationComplete { private SimulationComplete() { } }
}
