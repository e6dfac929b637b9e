package evdator.io;

import thunderheadeng.io.LegacyDictionary;
import thunderheadeng.util.WarningReport;

import evdator.data.EvdatorData;

/**
 * Feature of an input stream that may need updating.
 */
public interface IInputStreamFeatureHandler
{   /***
     * Register your legacy class to {@link LegacyDictionary}.
     * @param dict the dictionary.
     */
    default void registerLegacyClass(LegacyDictionary dict) {}

    /***
     * Apply updates that should always be done first.
     * This is the case when the features already exists and can have more information restored
     * regardless of model version.
     * @param responseHandler
     * @param warns
     * @param vd
     * @return true if updates were made
     */
    default boolean applyAlwaysFirstUpdates(EvdatorOIS.DecisionMaker responseHandler, WarningReport warns, EvdatorData vd)
    { return false; }

    /***
     * Apply any updates necessary for the feature for the indicated version.
     * @param updateVersion Version number
     * @param fileVersion File version number
     * @param responseHandler Package for user decisions.
     * @param changes
     * @param warns Warnings generated from model opens.
     * @param vd
     * @return true if updates were made
     */
    boolean applyVersionUpdates(int updateVersion, int fileVersion, EvdatorOIS.DecisionMaker responseHandler, EvdatorOIS.ChangeTracker changes, WarningReport warns, EvdatorData vd);

    /***
     * Apply updates that should always be done after all others.
     * This is the case when the original model is only interpreted post other updates.
     * @param responseHandler
     * @param warns
     * @param vd
     * @return true if updates were made
     */
    default boolean applyAlwaysPostUpdates(EvdatorOIS.DecisionMaker responseHandler, WarningReport warns, EvdatorData vd)
    { return false; }
}
