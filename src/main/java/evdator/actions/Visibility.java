/*
 * Shows and hides model objects by their own visibility flag, where groups are first expanded into
 * the drawable objects they contain, and can record the old flags as one undo step restored
 * through the visibility property.
 */
package evdator.actions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import thunderheadeng.scene3d.geom.IDisplayableGeomSrc;

import evdator.Intl;
import evdator.data.Composite;
import evdator.data.EvdatorData;
import evdator.data.NamedMerlinObj;

/**
 * Shows and hides model objects.
 */
public final class Visibility
{
    private Visibility() { }

    /**
     * Shows the first objects and hides the second, as one undo step when undoable; a group
     * stands for the drawable objects in it.
     */
    public static void setVisibility(EvdatorData md, Collection<?> shown, Collection<?> hidden, boolean undoable)
    {
        List<Object> show = drawables(shown), hide = drawables(hidden);
        try (EvdatorData.WriteLock lock = md.lockWrite())
        {
            if (undoable)
            {
                List<Object> all = new ArrayList<>(show);
                all.addAll(hide);
                // Only objects with a flag are recorded, since the undo entry would otherwise
                // treat them as elements with a visibility property.
                all.removeIf(o -> isVisible(o) == null);
                Undo.begin(Intl.intl("Set Visibility"));
                Undo.insertUndoEntry_propRestore(md, all, EvdatorData.VISIBILITY);
            }
            show.forEach(o -> setVisible(o, true));
            // Hiding runs second, so an object in both lists ends up hidden.
            hide.forEach(o -> setVisible(o, false));
            if (undoable)
                Undo.end(md);
        }
    }

    private static List<Object> drawables(Collection<?> objs)
    {
        List<Object> result = new ArrayList<>();
        // A group that is itself drawable is kept whole instead of being replaced by its contents.
        for (Object o : objs)
            if (o instanceof Composite<?> c && !(o instanceof IDisplayableGeomSrc))
                result.addAll(c.flatten(IDisplayableGeomSrc.class));
            else
                result.add(o);
        return result;
    }

    /** The visibility of a drawable or named object, null for other objects. */
    static Boolean isVisible(Object obj)
    {
        // A drawable is checked first, so an object that is also named uses its drawable flag.
        if (obj instanceof IDisplayableGeomSrc g)
            return g.isVisible();
        return obj instanceof NamedMerlinObj n ? n.isVisible() : null;
    }

    static void setVisible(Object obj, boolean visible)
    {
        if (obj instanceof IDisplayableGeomSrc g)
            g.setVisible(visible);
        else if (obj instanceof NamedMerlinObj n)
            n.setVisible(visible);
    }
}
