// Stand-in for the maker's library class thunderheadeng.util.PropertySet, written from its callers here.
package thunderheadeng.util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** Property values stored by the prop's key; an undefined prop reads as its default. */
public class PropertySet implements IPropertySet, Serializable, Cloneable
{
    private static final long serialVersionUID = 1L;

    private HashMap<Object, Object> d_map = new HashMap<>();

    @Override
    public <T> void set(Prop<T> prop, T val) { d_map.put(prop.getKey(), val); }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T get(Prop<T> prop)
    {
        Object key = prop.getKey();
        return d_map.containsKey(key) ? (T) d_map.get(key) : prop.getDefault();
    }

    @Override
    public <T> void remove(Prop<T> prop) { d_map.remove(prop.getKey()); }

    @Override
    public <T> boolean isDefined(Prop<T> prop) { return d_map.containsKey(prop.getKey()); }

    /** The stored values keyed by prop key (live). */
    public Map<Object, Object> getMap() { return d_map; }

    /** A copy with its own map; the values are shared. */
    @SuppressWarnings("unchecked")
    @Override
    public PropertySet clone()
    {
        try
        {
            PropertySet ps = (PropertySet) super.clone();
            ps.d_map = (HashMap<Object, Object>) d_map.clone();
            return ps;
        }
        catch (CloneNotSupportedException e) { throw new AssertionError(e); }
    }
}
