package evdator.actions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import thunderheadeng.scene3d.geom.IDisplayableGeomSrc;

import evdator.Intl;
import evdator.data.EvdatorData;
import evdator.data.NamedMerlinObj;

/**
 * Shows and hides model objects.
 */
public final class Visibility
{
    private Visibility() { }

    /** Shows the first objects and hides the second, as one undo step when undoable. */
    public static void setVisibility(EvdatorData md, Collection<?> show, Collection<?> hide, boolean undoable)
    {
        try (EvdatorData.WriteLock lock = md.lockWrite())
        {
            if (undoable)
            {
                List<Object> all = new ArrayList<>(show);
                all.addAll(hide);
                all.removeIf(o -> isVisible(o) == null);
                Undo.begin(Intl.intl("Set Visibility"));
                Undo.insertUndoEntry_propRestore(md, all, EvdatorData.VISIBILITY);
            }
            show.forEach(o -> setVisible(o, true));
            hide.forEach(o -> setVisible(o, false));
            if (undoable)
                Undo.end(md);
        }
    }

    /** The visibility of a drawable or named object, null for other objects. */
    static Boolean isVisible(Object obj)
    {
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
