package evdator.mv.displays;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.function.BiConsumer;

import thunderheadeng.scene3d.geom.DisplayGeom;

import evdator.geom.IMerlinGeomSrc;
import evdator.mv.ModelView;
import evdator.util.MerlinProps;

/**
 * The preview of the object a tool's builder would create, drawn in the view's tool overlay and
 * built again when one of the interesting properties changes.
 *
 * @param <B> the builder
 */
public abstract class APropsDisplay<B>
{
    private final ModelView d_mv;
    private B d_props;
    private DisplayGeom d_shown;
    private final BiConsumer<MerlinProps, Set<Object>> d_listener = (p, changed) -> {
        // The identity check ignores builders that are no longer bound. A rebuild happens only
        // when a changed property is one of the interesting ones.
        if (p == d_props && !Collections.disjoint(changed, Arrays.asList(getInterestingChanges())))
            rebuild();
    };

    protected APropsDisplay(ModelView mv) { d_mv = mv; }

    /** The object to preview for the builder, or null for none. */
    protected abstract IMerlinGeomSrc constructGeom(B builder);

    /** The properties whose changes change the preview. */
    protected abstract Object[] getInterestingChanges();

    /** Binds the display to a builder (null: to none) and draws its preview. */
    public void setProps(B props)
    {
        // The listener moves from the old builder to the new one, so only the bound builder
        // triggers rebuilds.
        if (d_props instanceof MerlinProps mp)
            mp.removeListener(d_listener);
        d_props = props;
        if (props instanceof MerlinProps mp)
            mp.addListener(d_listener);
        rebuild();
    }

    private void rebuild()
    {
        // The old preview is removed before the new one is added. A null builder or null geometry
        // leaves nothing shown.
        if (d_shown != null)
            d_mv.getToolScene().removeDisplayGeom(d_shown);
        d_shown = null;
        IMerlinGeomSrc geom = d_props == null ? null : constructGeom(d_props);
        if (geom != null)
        {
            d_shown = geom.getDisplayGeom(d_mv.getDispProps());
            d_mv.getToolScene().addDisplayGeom(d_shown);
        }
    }
}
