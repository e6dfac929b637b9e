package evdator.data;

/**
 * An object whose state can be saved and put back, as undo does.
 */
public interface IRestorable
{
    /** A copy of the current state. */
    Object getRestoreObj();

    /** Puts back a state given by {@link #getRestoreObj()}. */
    void restoreFrom(Object obj);
}
