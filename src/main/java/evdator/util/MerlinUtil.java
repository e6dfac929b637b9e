package evdator.util;

import evdator.data.ICompElement;

/**
 * Small helpers for model objects.
 */
public final class MerlinUtil
{
    private MerlinUtil() { }

    /** The name of a model element, the text of any other object, "" for null. */
    public static String getName(Object obj)
    {
        // Elements give their own name, not their text.
        if (obj instanceof ICompElement element)
            return element.getName();
        return obj == null ? "" : obj.toString();
    }
}
