// Stand-in for the maker's library interface thunderheadeng.util.IPropertySet, written from its callers here.
package thunderheadeng.util;

import java.util.Objects;

/** A set of property values, each found through its property. */
public interface IPropertySet
{
    /** Returned by property getters for a property the object does not have. */
    Object NOT_SUPPORTED = new Object();

    /** A property: the key its value is stored under, and the value it has when not defined. */
    interface Prop<T>
    {
        Object getKey();

        T getDefault();
    }

    <T> void set(Prop<T> prop, T val);

    /** The value, or the prop's default when not defined. */
    <T> T get(Prop<T> prop);

    <T> void remove(Prop<T> prop);

    <T> boolean isDefined(Prop<T> prop);

    /** Sets the value, or removes it when it equals the prop's default. */
    default <T> void setIfNotDefault(Prop<T> prop, T val)
    {
        if (Objects.equals(val, prop.getDefault())) remove(prop);
        else set(prop, val);
    }
}
