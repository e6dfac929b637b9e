package evdator.data;

import java.util.ArrayList;
import java.util.List;

import thunderheadeng.util.PropertySet;

/**
 * A set of property values (an undefined property reads as its default) whose state can be saved
 * and put back.
 */
public class RestorableProperties extends PropertySet implements IRestorable
{
    private static final long serialVersionUID = 1L;

    /** A copy; list values are copied too, so later edits of a list do not reach it. */
    @Override
    public Object getRestoreObj()
    {
        RestorableProperties copy = (RestorableProperties) clone();
        // Lists are copied so later edits to them do not reach the saved state; other values are
        // kept as they are.
        copy.getMap().replaceAll((k, v) -> v instanceof List<?> l ? new ArrayList<>(l) : v);
        return copy;
    }

    /** Takes the values of another RestorableProperties. */
    @Override
    public void restoreFrom(Object obj)
    {
        // The argument must be a RestorableProperties; its values are taken over, not copied, so
        // list values are then shared with it.
        getMap().clear();
        getMap().putAll(((RestorableProperties) obj).getMap());
    }
}
