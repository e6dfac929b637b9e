// RENDERER STAND-IN: stands in for the maker's 3-D renderer (thunderheadeng.scene3d.geom.IDisplayProps), written from its callers here.
package thunderheadeng.scene3d.geom;

/** The view's display settings handed to geometry sources; the program's own display props extend it. */
public interface IDisplayProps {
}
