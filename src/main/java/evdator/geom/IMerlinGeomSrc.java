package evdator.geom;

import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.scene3d.geom.IDisplayableGeomSrc;

/**
 * A model object with geometry: drawn in the view and given new geometry when moved.
 */
public interface IMerlinGeomSrc extends IDisplayableGeomSrc
{
    /**
     * The geometry the view draws for this object.
     */
    IGeomNode getGeom();

    /**
     * Replaces the object's geometry, as when it is moved.
     */
    void setGeom(IGeomNode geom);
}
