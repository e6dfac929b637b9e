package evdator.feature.ahs;

import thunderheadeng.util.WarningReport;

import evdator.data.ICompElement;
import evdator.data.EvdatorData;
import evdator.io.EvdatorIO;
import evdator.io.IInputStreamFeatureHandler;
import evdator.io.EvdatorOIS;

//Updates AHS data read from older streams to the AHSNode composite structure.
public class AHSPointOISHandler implements IInputStreamFeatureHandler {
	@Override
	public boolean applyVersionUpdates(int updateVersion, int streamVersion, EvdatorOIS.DecisionMaker responseHandler, EvdatorOIS.ChangeTracker changes, WarningReport warns, EvdatorData vd) {
		// Both updates assume the AHS component data is present in the stream.
		AHSRoot root = (AHSRoot)vd.getComponentData(AHSFeature.GUID);
		
		//Replace existing AHS groups with AHSNode composites
		if (updateVersion == EvdatorIO.Version.VER_204.num && streamVersion < EvdatorIO.Version.VER_204.num) {
			EvdatorOIS.findAndReplaceComposites(root, name -> new AHSRoot.AHSNode(name));
		}
		
		//Add the AHS points touched by the 204 update back to the root
		if (updateVersion == EvdatorIO.Version.VER_205.num && streamVersion < EvdatorIO.Version.VER_205.num && changes.changeObjs.containsKey(EvdatorIO.Version.VER_204.num)) {
			for (ICompElement obj: changes.changeObjs.get(EvdatorIO.Version.VER_204.num))
				if (obj instanceof AHSPoint)
					root.add(obj);
		}
		
		// Always false; this handler never asks for further handling.
		return false;
	}
}
