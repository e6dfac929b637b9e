// Stand-in for the maker's library class thunderheadeng.util.TypedProp, written from its callers here.
package thunderheadeng.util;

import java.io.Serializable;
import java.util.Objects;

/** A property with a key, a value type and a default; equal when the keys are equal. */
public class TypedProp<T> implements IPropertySet.Prop<T>, Serializable
{
    private static final long serialVersionUID = 1L;

    public final Object key;
    public final T defVal;
    public final Class<T> type;

    /** Typed by the default's class (Object when the default is null). */
    @SuppressWarnings("unchecked")
    public TypedProp(Object key, T defVal)
    {
        this.key = key;
        this.defVal = defVal;
        this.type = (Class<T>) (defVal == null ? Object.class
            : defVal instanceof Enum ? ((Enum<?>) defVal).getDeclaringClass() : defVal.getClass());
    }

    /** No default (null). */
    public TypedProp(Object key, Class<T> type)
    {
        this.key = key;
        this.defVal = null;
        this.type = type;
    }

    @Override
    public Object getKey() { return key; }

    @Override
    public T getDefault() { return defVal; }

    @Override
    public boolean equals(Object o) { return o instanceof TypedProp && Objects.equals(key, ((TypedProp<?>) o).key); }

    @Override
    public int hashCode() { return Objects.hashCode(key); }

    @Override
    public String toString() { return String.valueOf(key); }
}
