// RENDERER STAND-IN: stands in for the maker's 3-D renderer (thunderheadeng.scene3d.picking.IIsectFilter), written from its callers here.
package thunderheadeng.scene3d.picking;

/** Chooses which targets (scene objects or DisplayGeoms) a pick ray may hit. */
public interface IIsectFilter {
    boolean accept(Object target);
}
