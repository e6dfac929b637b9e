/*
 * Adapts a function of the app and model to an AMerlinOp, so menu entries can be written as
 * lambdas.
 */
package evdator.actions;

import java.util.function.BiConsumer;

import evdator.EvdatorApp;
import evdator.data.EvdatorData;

/**
 * An operation given as a function.
 */
public class MerlinOpImpl extends AMerlinOp
{
    private final BiConsumer<EvdatorApp, EvdatorData> d_op;

    public MerlinOpImpl(BiConsumer<EvdatorApp, EvdatorData> op) { d_op = op; }

    @Override
    public void run(EvdatorApp app, EvdatorData md) { d_op.accept(app, md); }
}
