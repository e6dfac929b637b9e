package evdator.feature.flowpaths;

import java.awt.Color;
import java.util.Collection;

import org.jscience.physics.units.SI;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.NameGenerator;

import evdator.Intl;
import evdator.data.Composite;
import evdator.data.ICompElement;
import evdator.feature.flowpaths.FlowElement.LeakageAreaType;
import evdator.feature.flowpaths.FlowElement.LeakageAreaTypeInfo;
import evdator.feature.flowpaths.FlowElement.PowerlawModel;

/**
 * The flow elements of a model; a new model holds one element of each {@link Default} kind.
 */
public class FlowElementRoot extends Composite<FlowElement>
{
    private static final long serialVersionUID = 1L;

    /** The default elements: leakage areas per item, per length and per area, and an open door. */
    public enum Default
    {
        /**
         * The values match the FlowElement defaults for each leakage type. AREA_AREA's colour is
         * the same as the COLOR default.
         */
        AREA_ITEM("Leakage per Item", LeakageAreaType.ITEM, 0.01, new Color(230, 130, 30)),
        AREA_LENGTH("Leakage per Length", LeakageAreaType.LENGTH, 1e-4, new Color(150, 70, 190)),
        AREA_AREA("Leakage per Area", LeakageAreaType.AREA, 1e-4, new Color(40, 110, 200)),
        /** An orifice of a 0.9 m by 2 m doorway. */
        OPEN_DOOR("Open Door", null, 1.8, new Color(40, 160, 70));

        private final String d_name;
        private final LeakageAreaType d_type;
        private final double d_value;
        private final Color d_color;

        Default(String name, LeakageAreaType type, double value, Color color)
        {
            d_name = name;
            d_type = type;
            d_value = value;
            d_color = color;
        }

        /** A new element of this kind. */
        public FlowElement create()
        {
            FlowElement fe = new FlowElement(Intl.intl(d_name));
            // A non-null DEFAULT_TYPE is what makes IS_DEFAULT true.
            fe.set(FlowElement.DEFAULT_TYPE, this);
            fe.set(FlowElement.COLOR, d_color);
            if (d_type == null)
            {
                fe.set(FlowElement.POWERLAW_MODEL, PowerlawModel.ORIFICE);
                fe.set(FlowElement.CROSS_SECTIONAL_AREA, new UnitDouble(d_value, SI.METER.pow(2)));
                // Hydraulic diameter 4A/P for a 0.9 m by 2 m doorway: 4·1.8/5.8 ≈ 1.24 m. It takes
                // 1.8 as written, not d_value.
                fe.set(FlowElement.HYDRAULIC_DIAMETER, new UnitDouble(4 * 1.8 / 5.8, SI.METER));
                fe.set(FlowElement.FLOW_EXPONENT, 0.5);
            }
            else
            {
                LeakageAreaTypeInfo info = new LeakageAreaTypeInfo(d_type);
                fe.set(FlowElement.LEAKAGE_AREA_TYPE, d_type);
                // Set in the unit of the prop's default, the unit the project writer reads it in.
                fe.set(info.prop, new UnitDouble(d_value, info.prop.defVal.getUnit()));
            }
            return fe;
        }
    }

    private NameGenerator d_nameGen = new NameGenerator(Intl.intl("Element"));

    public FlowElementRoot()
    {
        super(Intl.intl("Flow Elements"));
        // So a new root is never empty. The reset path clears it before adding again.
        addDefaults();
    }

    /** Adds a new element of each default kind. */
    public void addDefaults()
    {
        for (Default d : Default.values())
            add(d.create());
    }

    /** A new element name, not given before. */
    public String nextName()
    {
        String name = d_nameGen.generateName();
        // Registering marks the name taken, so the next call gives another name even if this one
        // is never used.
        d_nameGen.registerName(name);
        return name;
    }

    /**
     * The element new paths get: the AREA_AREA default element, else the first element; only those
     * not in {@code excluded} count. Null if there is none.
     */
    public FlowElement getDefault(Collection<?> excluded)
    {
        // Excluded elements are matched with contains. The AREA_AREA default is preferred wherever
        // it sits in the tree.
        Collection<FlowElement> all = flatten(FlowElement.class, fe -> !excluded.contains(fe));
        return all.stream().filter(fe -> fe.get(FlowElement.DEFAULT_TYPE) == Default.AREA_AREA).findFirst()
            .orElse(all.stream().findFirst().orElse(null));
    }

    @Override
    public void add(ICompElement element)
    {
        super.add(element);
        // Names added at the root are registered, so generated names do not repeat them.
        d_nameGen.registerName(element.getName());
    }

    @Override
    public void clear()
    {
        super.clear();
        // With the generator reset, generated names start over.
        d_nameGen.reset();
    }

    @Override
    public Composite<FlowElement> newGroup(String name) { return new FlowElementNode(name); }

    @Override
    public String getNewGroupName() { return Intl.intl("Flow Element Group"); }

    /** A group of flow elements. */
    static class FlowElementNode extends Composite<FlowElement>
    {
        private static final long serialVersionUID = 1L;

        FlowElementNode(String name) { super(name); }

        @Override
        public Composite<FlowElement> newGroup(String name) { return new FlowElementNode(name); }

        @Override
        public String getNewGroupName() { return Intl.intl("Flow Element Group"); }
    }
}
