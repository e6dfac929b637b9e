package evdator.feature.comps;

import java.util.Collection;

import thunderheadeng.scene3d.geom.IDisplayableGeomSrc;

import evdator.data.EvdatorData;

/**
 * The objects a feature shows in the 3-D view; those that are visible are drawn.
 */
public interface ISceneItem
{
    /**
     * Returns all of the feature's objects; only the visible ones are drawn.
     */
    Collection<? extends IDisplayableGeomSrc> getSceneObjects(EvdatorData md);
}
