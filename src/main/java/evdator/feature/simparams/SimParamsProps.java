/*
 * Declares the typed property keys, and their defaults, that the simulation parameters dialog
 * edits and the project writer reads.
 */
package evdator.feature.simparams;

import org.jscience.physics.units.SI;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.TypedProp;

public class SimParamsProps {
	
	//Model properties
	//Controlled by EditSimParamsDlg
    
	public static final TypedProp<Boolean> runSteady = new TypedProp<>("runSteady", true);
	public static final TypedProp<Boolean> varyDensity = new TypedProp<>("varyDensity", false);
	public static final TypedProp<Integer> maxIteration = new TypedProp<>("maxIteration", 20);

	/**
	 * The default is stored in Celsius, and the writer converts it to kelvin.
	 */
	public static final TypedProp<UnitDouble> defaultZoneTemp = new TypedProp<>("defaultZoneTemp", new UnitDouble(20, SI.CELSIUS));

}
