package evdator.actions;

import evdator.EvdatorApp;
import evdator.data.EvdatorData;

/**
 * An operation on the model, run by a {@link UIHook} with the app and its model.
 */
public abstract class AMerlinOp
{
    /**
     * UIHook calls this with the current app and its model data.
     */
    public abstract void run(EvdatorApp app, EvdatorData md);
}
