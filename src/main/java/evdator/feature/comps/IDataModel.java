package evdator.feature.comps;

import thunderheadeng.util.GroupedSequence;

import evdator.data.EvdatorData;

/**
 * A feature's data in the model: created, emptied, loaded from an opened model and shown in the
 * design tree.
 */
public interface IDataModel
{
    /** Stores the feature's data in a new model. */
    void init(EvdatorData vd);

    /** Empties the feature's data in place (File > New). */
    void reset(EvdatorData vd);

    /** Takes the feature's data of an opened model into the live one. */
    void loadFrom(EvdatorData src, EvdatorData dest);

    /** Adds the feature's design tree roots, at their sequence index. */
    void addTreeRoots(EvdatorData vd, GroupedSequence roots);

    /** Registers the feature's entry point helpers. */
    void registerEntryPointData();
}
