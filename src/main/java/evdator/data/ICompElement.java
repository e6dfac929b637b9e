package evdator.data;

import java.util.Set;

/**
 * An element of a {@link Composite} with a name and generic property access.
 */
public interface ICompElement extends IMerlinObj
{
    /** Value shown for a property whose value differs between the selected objects. */
    Object NON_UNIFORM = new Object();

    String getName();

    /** The keys of the properties this element has. */
    Set<Object> getPropTypes(int options);

    <T> void setProperty(Object property, T value);

    /**
     * Returns NOT_SUPPORTED, not null, for a property the element lacks.
     */
    Object getProperty(Object property);

    /** Same as {@link #getProperty(Object)}. */
    default Object getProp(Object property) { return getProperty(property); }
}
