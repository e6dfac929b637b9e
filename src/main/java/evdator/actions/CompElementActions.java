package evdator.actions;

import java.util.Collection;
import java.util.Objects;

import evdator.data.EvdatorData;
import evdator.data.ICompElement;

/**
 * Access to the properties of the selected model elements.
 */
public final class CompElementActions
{
    private CompElementActions() { }

    /** A value read from a set of objects. */
    public interface IObjectProp
    {
        Object get(EvdatorData md, Collection<? extends ICompElement> objs);
    }

    /** One property of the objects: its common value, or {@link ICompElement#NON_UNIFORM}. */
    public static class DefProp<T> implements IObjectProp
    {
        public final Object prop;

        /**
         * The key handed to getProperty for each object.
         */
        public DefProp(Object prop) { this.prop = prop; }

        /** The value the objects share, NON_UNIFORM if they differ, null if there are none. */
        @Override
        public Object get(EvdatorData md, Collection<? extends ICompElement> objs)
        {
            Object result = null;
            // The flag, not a null result, marks the first object, so a null value shared by all
            // stays null rather than NON_UNIFORM.
            boolean first = true;
            for (ICompElement obj : objs)
            {
                Object value = obj.getProperty(prop);
                if (first)
                    result = value;
                else if (!Objects.equals(result, value))
                    return ICompElement.NON_UNIFORM;
                first = false;
            }
            return result;
        }
    }
}
