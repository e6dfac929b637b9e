/*
 * Edits a point in three length fields and keeps it on a room surface. update copies the builder's
 * location into the fields when the location property changed. A commit in any field calls commit,
 * which reads all three values and collects the room hits that GeomUtil.findRooms reports near
 * that point and the filter accepts. It then hands the nearest hit's room, face normal and point
 * to the setter. Both paths share the builder last passed to update.
 */
package evdator.mv.gui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.Function;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import net.miginfocom.swing.MigLayout;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.units.UnitPoint3D;

import evdator.EvdatorApp;
import evdator.Intl;
import evdator.data.schematics.geom.ISchematicRoom;
import evdator.data.schematics.geom.ISchematicRoom.IComponent;
import evdator.geom.GeomUtil;
import evdator.geom.Geometry;
import evdator.gui.APropEditPanel;
import evdator.gui.MerlinUDF;

/**
 * The X, Y, Z fields of a location on a room surface: they show the builder's location, and a typed
 * location is moved to the nearest room surface the filter accepts (within 1 length unit) and given
 * to the builder with its room and normal.
 *
 * @param <B> the builder
 */
public class RoomLocPanel<B> extends JPanel implements APropEditPanel.Part<B>
{
    private static final long serialVersionUID = 1L;

    /** Sets the location, with its room and outward normal, on the builder. */
    @FunctionalInterface
    public interface Setter<B>
    {
        void set(B props, ISchematicRoom room, Vector3d normal, UnitPoint3D loc);
    }

    /**
     * Index 0, 1 and 2 hold X, Y and Z, the order in which update writes them and commit reads
     * them.
     */
    private final MerlinUDF[] d_fields = new MerlinUDF[3];
    private final transient Setter<B> d_setter;
    private final transient Function<B, UnitPoint3D> d_getter;
    private final transient BiPredicate<? super ISchematicRoom, ? super IComponent> d_filter;
    private final Object d_locProp;
    /**
     * Null until update gives a builder; commit does nothing while it is null.
     */
    private transient B d_props;

    public RoomLocPanel(Setter<B> setter, Function<B, UnitPoint3D> getter,
        BiPredicate<? super ISchematicRoom, ? super IComponent> filter, Object locProp)
    {
        super(new MigLayout("insets 0", "[][grow, fill]"));
        d_setter = setter;
        d_getter = getter;
        d_filter = filter;
        d_locProp = locProp;
        String[] names = { "X:", "Y:", "Z:" };
        for (int i = 0; i < 3; i++)
        {
            d_fields[i] = new MerlinUDF(Geometry.LENGTH_UNIT);
            // Committing any one field re-snaps the point built from all three fields.
            d_fields[i].addValueCommitListener(e -> commit());
            add(new JLabel(Intl.intl(names[i])));
            add(d_fields[i], "wrap");
        }
    }

    @Override
    public void update(B props, Set<Object> changed)
    {
        d_props = props;
        // The builder is stored before the early return, so a later commit acts on it even when
        // its location is not among the changed keys. A null set means refresh regardless, which
        // commit uses to restore the fields.
        if (props == null || (changed != null && !changed.contains(d_locProp)))
            return;
        Point3d p = d_getter.apply(props).getPoint3dValue(Geometry.LENGTH_UNIT);
        double[] xyz = { p.x, p.y, p.z };
        for (int i = 0; i < 3; i++)
            d_fields[i].setValue(new UnitDouble(xyz[i], Geometry.LENGTH_UNIT));
    }

    private void commit()
    {
        if (d_props == null)
            return;
        double[] xyz = new double[3];
        for (int i = 0; i < 3; i++)
            xyz[i] = d_fields[i].getValue().get(Geometry.LENGTH_UNIT);
        Point3d p = new Point3d(xyz);
        List<GeomUtil.FindResult> found = new ArrayList<>();
        GeomUtil.findRooms(EvdatorApp.getAppData(), p, 1, () -> { }, r -> {
            if (d_filter.test(r.room, r.component))
                found.add(r);
        });
        // Picks the accepted hit closest to the typed point: with hits 0.2 and 0.6 units away, the
        // 0.2 one is set.
        GeomUtil.FindResult best = found.stream().min(Comparator.comparingDouble(r -> r.p.distance(p))).orElse(null);
        // With no accepted hit the typed values are dropped and the fields show the builder's
        // location again.
        if (best != null)
            d_setter.set(d_props, best.room, best.faceNormal, new UnitPoint3D(best.p, Geometry.LENGTH_UNIT));
        else
            update(d_props, null);
    }
}
