package evdator.feature.windprofiles;

import thunderheadeng.util.WarningReport;

import evdator.data.ICompElement;
import evdator.data.EvdatorData;
import evdator.io.EvdatorIO;
import evdator.io.IInputStreamFeatureHandler;
import evdator.io.EvdatorOIS;

/**
 * See EvdatorOIS. There are some hacks we must do on wind profiles for loading older files.
 */
public class WindProfileOISHandler implements IInputStreamFeatureHandler {
	public WindProfileOISHandler() {}

	@Override
	public boolean applyVersionUpdates(int updateVer, int streamVer, EvdatorOIS.DecisionMaker responseHandler, EvdatorOIS.ChangeTracker changes, WarningReport warns, EvdatorData vd) {
		// This runs once per update step. The step to 204 turns the old composites into
		// WindProfileNode; the step to 205 moves the profiles that the 204 step recorded under the
		// wind profile root.
		WindProfileRoot windRoot = (WindProfileRoot)vd.getComponentData(WindProfileFeature.GUID);
		if (updateVer == EvdatorIO.Version.VER_204.num && streamVer < EvdatorIO.Version.VER_204.num) {
			// replace old composites with new versions
			EvdatorOIS.findAndReplaceComposites(windRoot, name -> new WindProfileRoot.WindProfileNode(name));
		}
		
		if (updateVer == EvdatorIO.Version.VER_205.num && streamVer < EvdatorIO.Version.VER_205.num && changes.changeObjs.containsKey(EvdatorIO.Version.VER_204.num)) {
			// drop the old items into the WindProfile composite
			for (ICompElement obj : changes.changeObjs.get(EvdatorIO.Version.VER_204.num)) {
				if (obj instanceof WindProfile)
					windRoot.add(obj);
			}
		}
		
		return false;
	}
}
