// RENDERER STAND-IN: stands in for the maker's 3-D renderer (thunderheadeng.scene3d.geom.IDisplayableGeomSrc), written from its callers here.
package thunderheadeng.scene3d.geom;

/** An object that can be drawn in the scene. */
public interface IDisplayableGeomSrc {
    /** What to draw for these display settings (DisplayGeom.EMPTY for nothing). */
    DisplayGeom getDisplayGeom(IDisplayProps props);

    boolean isVisible();

    void setVisible(boolean visible);
}
