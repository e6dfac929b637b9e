/*
 * Copies every wind profile in the flattened wind profile root into the project data's wind
 * profile list, ahead of writers in the normal order.
 */
package evdator.feature.windprofiles;

import java.util.Map;

import org.jscience.physics.units.Unit;

import thunderheadeng.util.TypedProp;

import evdator.EvdatorApp;
import evdator.data.EvdatorData;
import evdator.data.value.PiecewiseFunction1d;
import evdator.feature.comps.IPrjDataWriter;
import evdator.io.contamx.PrjData;

public class WindProfilePrjDataWriter implements IPrjDataWriter {
	public WindProfilePrjDataWriter() {}
	
	@Override
	public Order getOrder() {
		return Order.BEFORE_NORMAL;
	}

	@Override
	public void addPrjData(EvdatorApp app, EvdatorData md, Map<TypedProp, Object> scenario, PrjData prjData) {
		WindProfileRoot root = (WindProfileRoot)md.getComponentData(WindProfileFeature.GUID);
		for (WindProfile in : root.flatten(WindProfile.class)) {
			PrjData.WindProfile out = new PrjData.WindProfile(in);
			prjData.windProfileList.add(out);
			// nwpf and nr both follow the list size, so after three profiles nwpf is 3 and the
			// third profile has nr 3, counting from 1.
			prjData.nwpf = prjData.windProfileList.size();
			out.nr = prjData.windProfileList.size();
			// CURVE2 maps to line type 2, CURVE3 to 3, and any other type, including null, to 1.
			if (in.get(WindProfile.GRAPH_TYPE) == WindProfile.Types.CURVE2)
				out.graphLineType = 2;
			else if (in.get(WindProfile.GRAPH_TYPE) == WindProfile.Types.CURVE3)
				out.graphLineType = 3;
			else
				out.graphLineType = 1;
			out.name = in.getName();
			out.description = in.get(WindProfile.DESC);
			// The function is converted to dimensionless units, and each entry becomes a degree
			// and coefficient pair.
			PiecewiseFunction1d func = in.get(WindProfile.FUNC).toPiecewise(Unit.ONE);
			out.npts = func.entries.length;
			for (PiecewiseFunction1d.Entry entry : func.entries) {
				out.degrees.add(entry.x.getValue(Unit.ONE));
				out.coefficient.add(entry.y.getValue(Unit.ONE));
			}
		}
	}

}
