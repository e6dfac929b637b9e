package evdator.geom;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Predicate;

import thunderheadeng.geometry.search.ITest;

import evdator.EvdatorApp;
import evdator.data.EvdatorData;
import evdator.feature.comps.ISceneItem;

/**
 * Finds a model's geometric objects by place: its rooms, and the objects every scene item shows
 * when the model is the program's.
 */
public class GeomLocation implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final EvdatorData d_md;

    public GeomLocation(EvdatorData md) { d_md = md; }

    /** The locator in use (this one). */
    public GeomLocation getLocator() { return this; }

    /** The model's geometric objects of the class. */
    public <T> Collection<T> getObjects(Class<T> cls)
    {
        // The set drops duplicates and keeps the floors' objects ahead of those the scene items
        // add.
        Set<T> objs = new LinkedHashSet<>(d_md.floors.flatten(cls));
        EvdatorApp app = EvdatorApp.getApp();
        // Scene items are used only for the program's own current model; another model, or no
        // running program, gives only what the floors hold.
        if (app != null && app.getData() == d_md)
            for (ISceneItem item : app.getComponents(ISceneItem.class))
                item.getSceneObjects(d_md).stream().filter(cls::isInstance).map(cls::cast).forEach(objs::add);
        return objs;
    }

    /** The objects of the class that pass the filter and whose bounds are within dist of the region. */
    public <T> Collection<T> find(ITest test, Class<T> cls, Predicate<? super T> filter, double dist)
    {
        // Objects that are not IMerlinGeomSrc are dropped, even if the filter accepts them.
        return getObjects(cls).stream().filter(o -> o instanceof IMerlinGeomSrc g && filter.test(o)
            && test.test(g.getGeom().flatten().getLocalGeom().getBounds(), dist)).toList();
    }
}
