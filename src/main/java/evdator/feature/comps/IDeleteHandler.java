package evdator.feature.comps;

import java.util.Collection;

import evdator.data.EvdatorData;

/**
 * Keeps a feature's objects consistent when other objects are deleted.
 */
public interface IDeleteHandler
{
    /** Called, within the delete's undo step, before the objects are removed from the model. */
    void beforeDelete(EvdatorData md, Collection<?> deleted);
}
