package evdator.feature.ahs;

import thunderheadeng.util.WarningReport;

import evdator.data.ICompElement;
import evdator.data.EvdatorData;
import evdator.io.IInputStreamFeatureHandler;
import evdator.io.EvdatorOIS;

//Updates AHS data read from older streams to the AHSNode composite structure.
public class AHSPointOISHandler implements IInputStreamFeatureHandler {
	@Override
	public boolean applyVersionUpdates(int updateVersion, int streamVersion, EvdatorOIS.DecisionMaker responseHandler, EvdatorOIS.ChangeTracker changes, WarningReport warns, EvdatorData vd) {
		// Both updates assume the AHS component data is present in the stream.
		AHSRoot root = (AHSRoot)vd.getComponentData("AHS.data");
		
		//Replace existing AHS groups with AHSNode composites
		if (updateVersion == 204 && streamVersion < 204) {
			EvdatorOIS.findAndReplaceComposites(root, (String _name) -> new AHSRoot.AHSNode(_name));
		}
		
		//Add the AHS points touched by the 204 update back to the root
		if (updateVersion == 205 && streamVersion < 205 && changes.changeObjs.containsKey(204)) {
			for (ICompElement obj: changes.changeObjs.get(204))
				if (obj instanceof AHSPoint)
					root.add(obj);
		}
		
		// Always false; this handler never asks for further handling.
		return false;
	}
}
