package evdator.feature.results;

import thunderheadeng.util.WarningReport;

import evdator.data.EvdatorData;
import evdator.io.EvdatorOIS;
import evdator.io.IInputStreamFeatureHandler;

/**
 * Updates the results of files from older versions; no version so far needs one.
 */
class ResultsOISHandler implements IInputStreamFeatureHandler {
    @Override
    public boolean applyVersionUpdates(int updateVersion, int fileVersion, EvdatorOIS.DecisionMaker responseHandler,
        EvdatorOIS.ChangeTracker changes, WarningReport warns, EvdatorData vd) {
        // Returns false for every version: no result data of an older file is changed.
        return false;
    }
}
