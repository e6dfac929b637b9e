package evdator.feature.windprofiles;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jscience.physics.units.Unit;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.units.UnitDoubleVR;
import thunderheadeng.util.ISurrogate;
import thunderheadeng.util.PlotData;
import thunderheadeng.util.PropertySet;
import thunderheadeng.util.TypedProp;

import evdator.Intl;
import evdator.data.ICompElement;
import evdator.data.IRestorable;
import evdator.data.NamedMerlinObj;
import evdator.data.property.Function1dProp;
import evdator.data.value.IFunction1d;
import evdator.data.value.PiecewiseFunction1d;

/** Data class for wind profile */
public class WindProfile extends NamedMerlinObj implements Serializable, ICompElement, IRestorable, ISurrogate {
	static final long serialVersionUID = 1L;

	public static enum Types{
		CURVE1(Intl.intl("1-Linear"),Intl.intl("Linear")),
		CURVE2(Intl.intl("2-Cubic"),Intl.intl("Cubic Spline")),
		CURVE3(Intl.intl("3-Trigonometric"),Intl.intl("trigonometric"));
		public final String name;
		public final String desc;
		Types(String n,String d){
			name=n;
			desc=d;
		}
	}

	/** built-in property for desc prop */
	public static final TypedProp<String> DESC = new TypedProp("WindProfile.DESC","");

	/**
	 * Default profile used when no data is given: coefficient 0.7 at 0 and 360 degrees, -0.7 at 90
	 * and 270, and -0.4 at 180, given as x,y pairs in unitless values.
	 */
	public static final PlotData DEFAULT_PROFILE = getDefaultProfile();

	/** Default wind profile function, built from the default profile data */
	public static final IFunction1d 	WIND_PROFILE_FUNCTION
	= PiecewiseFunction1d.newFunction(DEFAULT_PROFILE);

	/**
	 * Defaults to the function built from DEFAULT_PROFILE, so a profile whose FUNC was never set
	 * still reads as the default curve.
	 */
	public static final TypedProp<IFunction1d> FUNC = new TypedProp("WindProfile.FUNC",WIND_PROFILE_FUNCTION);
	/** built-in property for IS_DEFAULT prop */
	public static final TypedProp<Boolean> IS_DEFAULT = new TypedProp("WindProfile.IS_DEFAULT",false);

	public static final TypedProp<Types> GRAPH_TYPE = new TypedProp("WindProfile.GRAPH_TYPE",Types.CURVE1);

	/** The function1D prop that is used as this wind profile's fundamental data object */
	public static final Function1dProp PROP_FUNDAMENTAL = newFundamentalProp("WindProfile.FUNDAMENTAL", //$NON-NLS-1$
		Intl.intl("Wind Profile"), Intl.intl("Description"),Intl.intl("Wind Profiles"), WIND_PROFILE_FUNCTION);

	/** Helper method to create default data property for fundamental prop */
	private static Function1dProp newFundamentalProp(String name, String desc, String longDesc,String displayName, IFunction1d defFunction) {

		// The "Load default profile" action ignores the component and always returns the default
		// function.
		Function1dProp.PredefFunction[] predef = { new Function1dProp.PredefFunction(Intl.intl("wind profiles"), Intl.intl("Load default profile..."), comp -> defFunction) };

		// Angle is limited to 0..360 and coefficient to -1..1, and the plot bounds run from (0,-1)
		// to (360,1), matching both ranges.
		return new Function1dProp(name,defFunction,
			desc, longDesc, displayName, new Function1dProp.Var(Intl.intl("Angle [deg]"), 10, UnitDoubleVR.between(0,360,Unit.ONE,true,true)), //$NON-NLS-1$ //$NON-NLS-2$
			new Function1dProp.Var(Intl.intl("Coefficient"), 10, UnitDoubleVR.between(-1,1,Unit.ONE,true,true)), //$NON-NLS-1$ //$NON-NLS-2$
			new UnitDouble[] { new UnitDouble(0,Unit.ONE), new UnitDouble(-1,Unit.ONE), new UnitDouble(360,Unit.ONE), new UnitDouble(1,Unit.ONE)} //$NON-NLS-1$
			,predef);
	}

	/** set of all supported wind profile prop */
	public static final Set<Object>	PROP_TYPES;

	// register the built-in props
	static {
		// Only props in this set can be written through set(); anything else is ignored without
		// error. A LinkedHashSet keeps the registration order for callers that walk the set.
		PROP_TYPES = new LinkedHashSet<>();
		PROP_TYPES.add(NAME);
		PROP_TYPES.add(DESC);
		PROP_TYPES.add(FUNC);
		PROP_TYPES.add(IS_DEFAULT);
		PROP_TYPES.add(GRAPH_TYPE);
	}

	private PropertySet d_properties = new PropertySet();

	/**
	 * Profiles built with a full function are flagged as defaults, and the editor disables its
	 * panel for them. GRAPH_TYPE is left unset here.
	 */
	public WindProfile(String name,String desc,IFunction1d function){
		d_properties.set(NAME,name);
		d_properties.set(DESC,desc);
		d_properties.set(FUNC, function);
		d_properties.set(IS_DEFAULT,true);
	}

	/**
	 * User-created profile that starts from the default curve with a linear fit and is editable.
	 */
	public WindProfile(String name) {
		d_properties.set(NAME,name);
		d_properties.set(FUNC,WIND_PROFILE_FUNCTION);
		d_properties.set(IS_DEFAULT,false);
		d_properties.set(GRAPH_TYPE, Types.CURVE1);
	}

	/** return the value of a specified typed prop */
	public <T> T get(TypedProp<T> prop) {
		return d_properties.get(prop);
	}

	/** Sets a typed prop to be a value (Type must match property). */
	public <T> void set(TypedProp<T> prop, T value) {
		//validate prop
		if (!PROP_TYPES.contains(prop))
			return;

		// Updates are paused around the write so that the change event goes out as a single
		// update.
		pauseUpdates(); d_properties.set(prop,value); changedEvt(prop); resumeUpdates();

	}

	public String getName() {
		return get(NAME);
	}

	@Override
	public void setName(String name) {
		set(NAME,name);
	}

	@Override
	public  boolean surrogateEquals(Object comparable) {
		if( !(comparable instanceof WindProfile) ) {
			return false;
		}
		if( this == comparable ) {
			return true;
		}
		WindProfile other = (WindProfile)comparable;
		// Two profiles count as the same surrogate when their names are equal, so a profile whose
		// name is null throws here.
		return other.getProperty(NAME).equals(getProperty(NAME));
	}

	@Override
	public Set<Object> getPropTypes(int options) {
		return PROP_TYPES;
	}

	@Override
	public void restoreFrom(Object obj) {
		if(!(obj instanceof WindProfile))
			return;
		WindProfile element = (WindProfile)obj;
		// The property set is shared, not copied. This is sound because getRestoreObj hands out a
		// clone with its own set.
		this.d_properties = element.d_properties; // supports cloning

		//fire document event
		changedEvt();
	}

	@Override
	public Object clone() {
		WindProfile element = (WindProfile) super.clone();
		// The property set is cloned so that edits to the copy do not reach the original.
		element.d_properties = this.d_properties.clone();
		return element;
	}

	@Override
	public Object getRestoreObj() {
		return clone();
	}

	@Override
	public String toString() {
		return getName();
	}

	/** Method to satisfy ICompElement interface */
	@Override
	public <T> void setProperty(Object property, T value) {

		if( !(property instanceof TypedProp<?>))
			return;

		set((TypedProp<T>)property,value);
	}

	/** Method to satisfy ICompElement interface */
	@Override
	public Object getProperty(Object property) {

		// Keys that are not typed props return NOT_SUPPORTED instead of null.
		if( !(property instanceof TypedProp<?>))
			return NOT_SUPPORTED;

		return get((TypedProp<?>)property);
	}

	/**
	 * Older serialized data kept the name under "WindProfile.NAME". It is moved to NAME after
	 * default reading.
	 */
	private void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException {
	    is.defaultReadObject();
	    //migrate the legacy name property to NAME
	    TypedProp<String> oldName=new TypedProp<>("WindProfile.NAME","");
	    if (d_properties.isDefined(oldName)) {
	    	d_properties.set(NAME,d_properties.get(oldName));
	    	d_properties.remove(oldName);
	    }
	}
	private static PlotData getDefaultProfile() {
		return new PlotData(Unit.ONE,Unit.ONE,false, 0.,0.7,90., -0.7,180., -0.4,270., -0.7,360., 0.7);
	}

}
