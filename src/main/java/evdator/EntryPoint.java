package evdator;

import evdator.data.EvdatorData;

/**
 * Shapes of the functions a feature registers for its object types.
 */
public final class EntryPoint
{
    /**
     * Holds only nested function types, so it is never instantiated.
     */
    private EntryPoint() { }

    /** A value of an object of the model. */
    @FunctionalInterface
    public interface Getter<T, R>
    {
        R get(EvdatorData vd, T obj);
    }
}
