package evdator.feature.comps;

import thunderheadeng.dependencies.DepList;

import evdator.data.EvdatorData;

/**
 * An object that depends on other objects of the model.
 */
public interface IDirectDependent
{
    /** Adds the objects this one depends on, with the kind of link. */
    void takeDepSnapshot(DepList deps);

    /** Puts {@code replacement} where this object used {@code old}. */
    void replaceDependency(EvdatorData md, Object old, Object replacement);
}
