/*
 * Copies a model's simulation parameters into the PrjData used for the contamx project output. It
 * gets the model's properties through the flat data model passed in at construction. It then turns
 * the two booleans into 0/1 flags, copies the iteration cap, and writes the default zone
 * temperature in kelvin.
 */
package evdator.feature.simparams;

import java.util.Map;

import org.jscience.physics.units.SI;

import thunderheadeng.util.TypedProp;

import evdator.EvdatorApp;
import evdator.data.RestorableProperties;
import evdator.data.EvdatorData;
import evdator.feature.comps.DefaultFlatDataModel;
import evdator.feature.comps.IPrjDataWriter;
import evdator.io.contamx.PrjData;

public class PrjDataWriterSimParamsComp implements IPrjDataWriter {
	
    private DefaultFlatDataModel d_dm;
    
    public PrjDataWriterSimParamsComp(DefaultFlatDataModel dm) {
    	d_dm = dm;
    }
    
	@Override
	public IPrjDataWriter.Order getOrder() {
		return IPrjDataWriter.Order.NORMAL;
	}

	@Override
	public void addPrjData(EvdatorApp app, EvdatorData md,
			Map<TypedProp, Object> scenario, PrjData prjData) {
		
		RestorableProperties props = d_dm.getProps(md);
		
		prjData.cnvgSS = props.get(SimParamsProps.runSteady) ? 1 : 0;
		prjData.tsdens = props.get(SimParamsProps.varyDensity) ? 1 : 0;
		prjData.tsmaxi = props.get(SimParamsProps.maxIteration);
		
		 // When density varies, two more flags are set to 1. Otherwise this method leaves them
		 // untouched.
		 if (props.get(SimParamsProps.varyDensity)) {
            prjData.densZP = 1;
            prjData.dodMdt = 1;
		 }
		
		// Environment
        prjData.T = props.get(SimParamsProps.defaultZoneTemp).get(SI.KELVIN);
        prjData.uT = 0;
		
	}
}
