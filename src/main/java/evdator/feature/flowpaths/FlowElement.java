package evdator.feature.flowpaths;

import java.awt.Color;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.IObservable;
import thunderheadeng.util.IObserver;
import thunderheadeng.util.IPropertySet;
import thunderheadeng.util.ISurrogate;
import thunderheadeng.util.Nullable;
import thunderheadeng.util.PropertySet;
import thunderheadeng.util.TypedProp;

import evdator.Intl;
import evdator.data.IRestorable;
import evdator.data.NamedMerlinObj;
import evdator.feature.props.TypedPropSet;
import evdator.unitsystem.UnitSystem;

/**
 * A flow element: the power law of the flow through the paths that use it (a leakage area, an
 * orifice, a shaft or a self-regulating vent) and the colour those paths are drawn in. Paths
 * observe the elements they use; every change is passed to the observers with the element as
 * source.
 */
public class FlowElement extends NamedMerlinObj implements IRestorable, ISurrogate, IObservable
{
    private static final long serialVersionUID = 1L;

    private static final Unit<?> M2 = SI.METER.pow(2);

    /** The kinds of power law. */
    public enum PowerlawModel
    {
        LEAKAGE_AREA("Leakage Area"), ORIFICE("Orifice"), SHAFT("Shaft"), SELF_REGULATING_VENT("Self-Regulating Vent");

        private final String d_label;

        PowerlawModel(String label) { d_label = label; }

        @Override
        public String toString() { return Intl.intl(d_label); }
    }

    /** What a leakage area is given for: one item, a length of joint or an area of surface. */
    public enum LeakageAreaType
    {
        /**
         * The order matters: the project writer numbers leakage types plr_leak1..3 from the
         * ordinal.
         */
        ITEM("per Item"), LENGTH("per Length"), AREA("per Area");

        private final String d_label;

        LeakageAreaType(String label) { d_label = label; }

        @Override
        public String toString() { return Intl.intl(d_label); }
    }

    /**
     * This must stay above the props. Static fields start in textual order, so the add calls below
     * would otherwise find it null.
     */
    public static final TypedPropSet<FlowElement> PROP_TYPES = new TypedPropSet<>();

    public static final TypedProp<String> NAME = PROP_TYPES.add(NamedMerlinObj.NAME, NamedMerlinObj::getName, NamedMerlinObj::setName);
    public static final TypedProp<String> DESC = PROP_TYPES.add("FlowElement.DESC", "");
    public static final TypedProp<Color> COLOR = PROP_TYPES.add("FlowElement.COLOR", new Color(40, 110, 200));
    /** The kind of default element this is; null for the user's own elements. */
    public static final TypedProp<FlowElementRoot.Default> DEFAULT_TYPE = PROP_TYPES.add("FlowElement.DEFAULT_TYPE", FlowElementRoot.Default.class);
    /** True for the default elements, which are not edited. */
    public static final TypedProp<Boolean> IS_DEFAULT =
        PROP_TYPES.add(new TypedProp<>("FlowElement.IS_DEFAULT", false), fe -> fe.get(DEFAULT_TYPE) != null);
    public static final TypedProp<PowerlawModel> POWERLAW_MODEL = PROP_TYPES.add("FlowElement.POWERLAW_MODEL", PowerlawModel.LEAKAGE_AREA);
    public static final TypedProp<LeakageAreaType> LEAKAGE_AREA_TYPE = PROP_TYPES.add("FlowElement.LEAKAGE_AREA_TYPE", LeakageAreaType.AREA);
    /** Leakage area of one item (m²), per length of joint (m²/m) and per area of surface (m²/m²). */
    public static final TypedProp<UnitDouble> LEAKAGE_AREA_ITEM = PROP_TYPES.add("FlowElement.LEAKAGE_AREA_ITEM", new UnitDouble(0.01, M2));
    /**
     * The stored units follow from the ratios above: m²/m reduces to m and m²/m² to a plain
     * number.
     */
    public static final TypedProp<UnitDouble> LEAKAGE_AREA_LENGTH = PROP_TYPES.add("FlowElement.LEAKAGE_AREA_LENGTH", new UnitDouble(1e-4, SI.METER));
    public static final TypedProp<UnitDouble> LEAKAGE_AREA_AREA = PROP_TYPES.add("FlowElement.LEAKAGE_AREA_AREA", new UnitDouble(1e-4, Unit.ONE));
    public static final TypedProp<Double> DISCHARGE_COEFF = PROP_TYPES.add("FlowElement.DISCHARGE_COEFF", 0.6);
    /** The pressure difference the leakage area is given at. */
    public static final TypedProp<UnitDouble> REFERENCE_PRESSURE = PROP_TYPES.add("FlowElement.REFERENCE_PRESSURE", new UnitDouble(4, SI.PASCAL));
    public static final TypedProp<Double> FLOW_EXPONENT = PROP_TYPES.add("FlowElement.FLOW_EXPONENT", 0.65);
    public static final TypedProp<UnitDouble> CROSS_SECTIONAL_AREA = PROP_TYPES.add("FlowElement.CROSS_SECTIONAL_AREA", new UnitDouble(1, M2));
    public static final TypedProp<UnitDouble> HYDRAULIC_DIAMETER = PROP_TYPES.add("FlowElement.HYDRAULIC_DIAMETER", new UnitDouble(1, SI.METER));
    public static final TypedProp<UnitDouble> SHAFT_HEIGHT = PROP_TYPES.add("FlowElement.SHAFT_HEIGHT", new UnitDouble(3, SI.METER));
    public static final TypedProp<UnitDouble> PERIMETER = PROP_TYPES.add("FlowElement.PERIMETER", new UnitDouble(4, SI.METER));
    public static final TypedProp<UnitDouble> ROUGHNESS = PROP_TYPES.add("FlowElement.ROUGHNESS", new UnitDouble(0.001, SI.METER));
    /** Self-regulating vent: the mass flow held above the regulating pressure, and the share let through backwards. */
    public static final TypedProp<UnitDouble> MAX_FLOW = PROP_TYPES.add("FlowElement.MAX_FLOW", new UnitDouble(0.01, SI.KILOGRAM.divide(SI.SECOND)));
    public static final TypedProp<UnitDouble> REGULATING_PRESSURE = PROP_TYPES.add("FlowElement.REGULATING_PRESSURE", new UnitDouble(10, SI.PASCAL));
    /**
     * 0 lets no flow through backwards.
     */
    public static final TypedProp<Double> REVERSE_FLOW_FRACTION = PROP_TYPES.add("FlowElement.REVERSE_FLOW_FRACTION", 0.0);

    /** The three kinds of leakage area in their fixed order: per item, per length, per area. */
    public static class LeakageAreaTypeInfo
    {
        public final LeakageAreaType type;
        /** The UnitSystem type code of the leakage value's unit. */
        public final int unitType;
        /** The element's leakage value for this kind. */
        public final TypedProp<UnitDouble> prop;

        public LeakageAreaTypeInfo(LeakageAreaType type)
        {
            this.type = type;
            // Each unit code matches the unit of its prop: m² per item, m per length, none per
            // area.
            unitType = get(() -> UnitSystem.AREA, () -> UnitSystem.LENGTH, () -> UnitSystem.NONE);
            prop = get(() -> LEAKAGE_AREA_ITEM, () -> LEAKAGE_AREA_LENGTH, () -> LEAKAGE_AREA_AREA);
        }

        /** The value the supplier of this kind gives. */
        public <T> T get(Supplier<T> item, Supplier<T> length, Supplier<T> area)
        {
            // Any type that is not ITEM or LENGTH, null included, takes the per-area branch.
            return (type == LeakageAreaType.ITEM ? item : type == LeakageAreaType.LENGTH ? length : area).get();
        }

        /** Runs the runnable of this kind. */
        public void exec(Runnable item, Runnable length, Runnable area)
        {
            (type == LeakageAreaType.ITEM ? item : type == LeakageAreaType.LENGTH ? length : area).run();
        }
    }

    private PropertySet d_properties = new PropertySet();
    /**
     * Observers are not serialized. The list is null until the first observer, and after reading a
     * saved element. A weak entry's supplier gives null once its observer is collected.
     */
    private transient List<Supplier<IObserver>> d_observers;

    public FlowElement(String name) { super(name); }

    /** The parameters of the power law model (with the leakage value of the leakage area type). */
    public static List<TypedProp<?>> getParams(PowerlawModel model, LeakageAreaType type)
    {
        // The switch has no default, so a new model constant does not compile until it gets its
        // parameter list here.
        return switch (model)
        {
            case LEAKAGE_AREA -> List.of(LEAKAGE_AREA_TYPE, new LeakageAreaTypeInfo(type).prop, DISCHARGE_COEFF, REFERENCE_PRESSURE, FLOW_EXPONENT);
            case ORIFICE -> List.of(CROSS_SECTIONAL_AREA, HYDRAULIC_DIAMETER, DISCHARGE_COEFF, FLOW_EXPONENT);
            case SHAFT -> List.of(SHAFT_HEIGHT, CROSS_SECTIONAL_AREA, PERIMETER, ROUGHNESS);
            case SELF_REGULATING_VENT -> List.of(MAX_FLOW, REGULATING_PRESSURE, REVERSE_FLOW_FRACTION);
        };
    }

    public <T> T get(TypedProp<T> prop)
    {
        Optional<Nullable<T>> v = PROP_TYPES.getValue(this, d_properties, null, prop);
        // Null when the property set gives no value for the prop.
        return v.isPresent() ? v.get().val : null;
    }

    public <T> void set(TypedProp<T> prop, T value) { PROP_TYPES.setValue(this, d_properties, null, prop, value); }

    /** True if a path's multiplier is a count of items: the leakage area is per item, or the model is not a leakage area. */
    public boolean isLeakageAreaPerItem()
    {
        return get(POWERLAW_MODEL) != PowerlawModel.LEAKAGE_AREA || get(LEAKAGE_AREA_TYPE) == LeakageAreaType.ITEM;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> Optional<Nullable<T>> getNullableProp(IPropertySet.Prop<T> prop)
    {
        return prop instanceof TypedProp ? PROP_TYPES.getValue(this, d_properties, null, (TypedProp<T>) prop) : Optional.empty();
    }

    @Override
    public Set<Object> getPropTypes(int options) { return PROP_TYPES.keys(); }

    @Override
    public <T> void setProperty(Object key, T value)
    {
        // Keys that match no prop are ignored.
        TypedProp<T> prop = PROP_TYPES.getStrict(key, value);
        if (prop != null)
            set(prop, value);
    }

    @Override
    public Object getProperty(Object key)
    {
        TypedProp<?> prop = PROP_TYPES.get(key);
        // Unknown keys give NOT_SUPPORTED, so they can be told apart from a prop whose value is
        // null.
        return prop == null ? NOT_SUPPORTED : get(prop);
    }

    /** Reports the change to the model and to the observers. */
    @Override
    public void changedEvt(Object... changeKeys)
    {
        super.changedEvt(changeKeys);
        // A copy is walked, so an observer may add or remove observers during update. Collected
        // weak observers are skipped.
        if (d_observers != null)
            for (Supplier<IObserver> s : new ArrayList<>(d_observers))
                if (s.get() != null)
                    s.get().update(this, changeKeys);
    }

    @Override
    public void addObserver(IObserver o, boolean weak)
    {
        if (d_observers == null)
            d_observers = new ArrayList<>();
        // A weak entry holds only the WeakReference, through its bound get, so the element does
        // not keep the observer alive.
        d_observers.add(weak ? new WeakReference<>(o)::get : () -> o);
    }

    @Override
    public void deleteObserver(IObserver o)
    {
        // Matches by identity, and also drops weak entries whose observers were collected.
        if (d_observers != null)
            d_observers.removeIf(s -> s.get() == o || s.get() == null);
    }

    /** Stands for the same element: the same name in the same group. */
    @Override
    public boolean surrogateEquals(Object comparable)
    {
        // The parent is compared by identity; the properties are not compared.
        return comparable instanceof FlowElement fe && fe.getName().equals(getName()) && fe.getParent() == getParent();
    }

    @Override
    public FlowElement clone()
    {
        FlowElement fe = (FlowElement) super.clone();
        // The properties are copied, so edits to the clone do not reach this element.
        fe.d_properties = d_properties.clone();
        // A clone starts with no observers, so its changes are not sent to this element's
        // observers.
        fe.d_observers = null;
        return fe;
    }

    @Override
    public Object getRestoreObj() { return clone(); }

    @Override
    public void restoreFrom(Object obj)
    {
        if (!(obj instanceof FlowElement fe))
            return;
        // Updates are paused so the name and property changes go out with the single changedEvt
        // below.
        pauseUpdates();
        setName(fe.getName());
        PROP_TYPES.restoreFrom(this, d_properties, fe.d_properties, null, null);
        changedEvt();
        resumeUpdates();
    }
}
