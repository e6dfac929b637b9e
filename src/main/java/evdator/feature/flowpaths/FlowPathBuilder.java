package evdator.feature.flowpaths;

import java.util.Set;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.IPropertySet;
import thunderheadeng.util.TypedProp;

import evdator.EvdatorApp;
import evdator.Intl;
import evdator.actions.AddObject;
import evdator.actions.MerlinOpImpl;
import evdator.actions.UIHook;
import evdator.actions.Undo;
import evdator.data.EvdatorData;
import evdator.data.schematics.geom.ISchematicRoom;
import evdator.data.schematics.geom.ISchematicRoom.IWallComponent;
import evdator.feature.flowpaths.FlowPath.Connection;
import evdator.geom.Geometry;
import evdator.geom.IMerlinGeomSrc;
import evdator.mv.ModelView;
import evdator.mv.displays.APropsDisplay;
import evdator.util.MerlinProps;

/**
 * The properties of the flow path a tool creates. The FlowPath props are those of a path held
 * here, so its derived props (zones, azimuth) follow its ends; the others are the builder's own.
 */
public class FlowPathBuilder extends MerlinProps
{
    /** How the ends are picked: one point (the path through the face there) or each end apart. */
    public enum Mode { ONE_POINT, TWO_POINT }

    /** If true, the new path is put at {@link #RELATIVE_ELEVATION} above its floor. */
    public static final TypedProp<Boolean> OVERWRITE_ELEVATION = new TypedProp<>("FlowPathBuilder.OVERWRITE_ELEVATION", false);
    public static final TypedProp<UnitDouble> RELATIVE_ELEVATION =
        new TypedProp<>("FlowPathBuilder.RELATIVE_ELEVATION", new UnitDouble(0, Geometry.LENGTH_UNIT));
    /** Told to the listeners when a path was created. */
    public static final Object COMPLETED = new Object();

    /**
     * All of these derive from the ends, so each is reported whenever an end moves.
     */
    private static final Object[] LOCATION_PROPS = { FlowPath.START_LOCATION, FlowPath.END_LOCATION, FlowPath.START_NORMAL,
        FlowPath.END_NORMAL, FlowPath.START_ZONE, FlowPath.END_ZONE, FlowPath.AZIMUTH };

    /**
     * Starts with the default element of the app's model, or, with no app, a fresh AREA_AREA
     * element that belongs to no model.
     */
    private final FlowPath d_path = new FlowPath("", element(null));

    /** The default element of the app's model if {@code fe} is not one of its elements. */
    private static FlowElement element(FlowElement fe)
    {
        // With no running app there is no root, and any element counts as not in the model.
        FlowElementRoot root = EvdatorApp.getApp() == null ? null : FlowElementData.getRoot(EvdatorApp.getAppData());
        if (root != null && root.containsDeep(fe))
            return fe;
        FlowElement def = root == null ? null : root.getDefault(Set.of());
        // This fallback element is outside the model; create adds it before the path.
        return def != null ? def : FlowElementRoot.Default.AREA_AREA.create();
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public <T> void set(IPropertySet.Prop<T> prop, T val)
    {
        // Props of FlowPath go to the held path, so its derived props update; all others stay with
        // the builder.
        if (prop instanceof TypedProp tp && FlowPath.has(tp))
        {
            d_path.set(tp, val);
            firePropChanged(prop);
        }
        else
            super.set(prop, val);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T get(IPropertySet.Prop<T> prop)
    {
        return prop instanceof TypedProp tp && FlowPath.has(tp) ? (T) d_path.get(tp) : super.get(prop);
    }

    /** A path through a wall two rooms share: the start in r1, the end in r2. */
    public void setLocation(ISchematicRoom r1, ISchematicRoom r2, IWallComponent w1, IWallComponent w2, Vector3d n1,
        Vector3d n2, Point3d p1, Point3d p2)
    {
        setEnd(Connection.START, r1, n1, p1, w1);
        setEnd(Connection.END, r2, n2, p2, w2);
    }

    /** Both ends at one place: an exterior path through the wall, or a floor path if there is no wall. */
    public void setLocation(ISchematicRoom room, Vector3d normal, Point3d loc, IWallComponent wall)
    {
        setLocation(room, room, wall, wall, normal, normal, loc, loc);
    }

    /** Puts one end of the path. */
    public void setEnd(Connection end, ISchematicRoom room, Vector3d normal, Point3d loc, IWallComponent wall)
    {
        pause();
        d_path.setLocation(end, room, normal, loc, wall);
        for (Object prop : LOCATION_PROPS)
            firePropChanged(prop);
        resume();
    }

    /** True if the ends join two zones. */
    public boolean isValid() { return !d_path.isInvalid(); }

    /** Takes away the ends; {@code all} also the name, and an element that is not in the model. */
    public void reset(boolean all)
    {
        pause();
        for (Connection c : Connection.values())
            setEnd(c, null, c.normal.defVal, c.location.defVal, null);
        if (all)
            set(FlowPath.NAME, "");
        set(FlowPath.FLOW_ELEMENT, element(get(FlowPath.FLOW_ELEMENT)));
        resume();
    }

    public void cancel() { reset(false); }

    /** Adds a copy of the path to the model as an undoable step, if its ends are valid; then tells {@link #COMPLETED}. */
    public void create()
    {
        if (!isValid())
            return;
        // A copy is added, so the builder's own path stays free for the next path.
        FlowPath fp = d_path.clone();
        // Read now, not when the op runs.
        boolean setElevation = get(OVERWRITE_ELEVATION);
        UnitDouble elevation = get(RELATIVE_ELEVATION);
        UIHook.run(null, "FlowPathBuilder.create", new MerlinOpImpl((app, md) -> {
            FlowPathRoot root = (FlowPathRoot) md.getComponentData(FlowPathsFeature.GUID);
            FlowElementRoot elements = FlowElementData.getRoot(md);
            try (EvdatorData.WriteLock lock = md.lockWrite())
            {
                Undo.begin(Intl.intl("New Flow Path"));
                // An element from outside the model is added in the same undo step, so undo
                // removes it with the path.
                if (!elements.containsDeep(fp.getFlowElement()))
                    AddObject.add(md, elements, -1, fp.getFlowElement());
                // Empty names get the root's next generated name when the path is added.
                if (fp.getName().isEmpty())
                    fp.setName(root.nextName());
                if (setElevation)
                    fp.setRelativeElevation(elevation);
                AddObject.add(md, root, -1, fp);
                Undo.end(md);
            }
        }), 0);
        firePropChanged(COMPLETED);
    }

    /** The preview of the path, once its start is placed. */
    public static class Display extends APropsDisplay<FlowPathBuilder>
    {
        public Display(ModelView mv) { super(mv); }

        @Override
        protected IMerlinGeomSrc constructGeom(FlowPathBuilder builder)
        {
            // The builder's own path: a copy would observe its element for good.
            return builder.get(FlowPath.START_COMP) == null ? null : builder.d_path;
        }

        @Override
        protected Object[] getInterestingChanges()
        {
            // Changes that redraw the preview: the ends, and the element and colour that set how
            // it is drawn.
            return new Object[] { FlowPath.START_LOCATION, FlowPath.END_LOCATION, FlowPath.FLOW_ELEMENT, FlowPath.COLOR,
                FlowPath.OVERWRITE_COLOR };
        }
    }
}
