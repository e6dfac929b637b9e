// RENDERER STAND-IN: stands in for the maker's 3-D renderer (thunderheadeng.scene3d.picking.DefaultFilter), written from its callers here.
package thunderheadeng.scene3d.picking;

/** Lets a pick hit every target. */
public class DefaultFilter implements IIsectFilter {
    @Override
    public boolean accept(Object target) { return true; }
}
