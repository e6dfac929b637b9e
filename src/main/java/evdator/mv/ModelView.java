package evdator.mv;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3d;

import thunderheadeng.geometry.Ray3d;
import thunderheadeng.geometry.manip.IHandle;
import thunderheadeng.geometry.nmt.Face;
import thunderheadeng.geometry.objs.Point;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayableGeomSrc;
import thunderheadeng.scene3d.geom.IPrimProps;
import thunderheadeng.scene3d.geom.PropsBuilder;
import thunderheadeng.scene3d.nativebuffered.ModelScene;
import thunderheadeng.scene3d.picking.ISnapConstraint;
import thunderheadeng.util.Events;
import thunderheadeng.util.IEventObserver;
import thunderheadeng.util.IEventRecord;
import thunderheadeng.util.IPropertySet;
import thunderheadeng.util.PropertySet;

import evdator.EvdatorApp;
import evdator.Intl;
import evdator.actions.Undo;
import evdator.data.EvdatorData;
import evdator.data.schematics.Floor;
import evdator.data.schematics.ISchematicObj;
import evdator.data.schematics.geom.ISchematicRoom;
import evdator.feature.comps.ClickContext;
import evdator.feature.comps.IClickable;
import evdator.feature.comps.ISceneItem;
import evdator.feature.comps.ITool;
import evdator.geom.IMerlinDispProps;
import evdator.mv.tools.MerlinTool;

/**
 * The 3-D view: draws the visible objects of every scene item, selected ones highlighted, and
 * follows the model's changes. Without an active tool a click selects the object under the mouse,
 * a double click acts on it and a left drag moves a selected object's handle; with one, the mouse
 * goes to the tool. Escape cancels the tool.
 */
public class ModelView extends JPanel implements IEventObserver
{
    private static final long serialVersionUID = 1L;
    /** Pick distance, in pixels, for points and lines. */
    private static final double PICK_PX = 5;

    /** The display settings handed to the objects drawn. */
    private static class DispProps implements IMerlinDispProps
    {
        final PropertySet values = new PropertySet();

        @Override
        public <T> T get(IPropertySet.Prop<T> prop) { return values.get(prop); }

        @Override
        public int getDoorDrawOptions() { return DOOR_ARROWS; }
    }

    private final transient EvdatorApp d_app;
    private final ModelScene d_scene = new ModelScene();
    private final transient DispProps d_dispProps = new DispProps();
    private final transient List<Consumer<ITool<?>>> d_toolListeners = new ArrayList<>();
    /**
     * Identity maps, so distinct but equal objects each keep their own entry. Both maps are
     * rebuilt on each refresh.
     */
    private transient Map<IDisplayableGeomSrc, DisplayGeom> d_shown = new IdentityHashMap<>();
    private transient ITool<?> d_active;
    /** The drag handles of the selected objects, and the one being dragged with its constraint. */
    private transient Map<IHandle, ISchematicObj> d_handles = new IdentityHashMap<>();
    private transient IHandle d_dragged;
    private transient ISnapConstraint d_constraint;

    public ModelView(EvdatorApp app)
    {
        super(new BorderLayout());
        d_app = app;
        add(d_scene);
        app.getData().addObserver(this);
        MouseAdapter mouse = new MouseAdapter()
        {
            @Override
            public void mouseMoved(MouseEvent e)
            {
                if (d_active != null)
                    d_active.getTool().mouseMoved(e.getX(), e.getY());
            }

            @Override
            public void mousePressed(MouseEvent e)
            {
                // Handle drags start only with the left button and no active tool.
                if (d_active == null && SwingUtilities.isLeftMouseButton(e))
                    startDrag(e.getX(), e.getY());
            }

            @Override
            public void mouseDragged(MouseEvent e)
            {
                // d_dragged is set only when the press hit a handle; other drags are ignored.
                if (d_dragged != null)
                    dragTo(e.getX(), e.getY(), false);
            }

            @Override
            public void mouseReleased(MouseEvent e)
            {
                if (d_dragged != null)
                    dragTo(e.getX(), e.getY(), true);
            }

            @Override
            public void mouseClicked(MouseEvent e)
            {
                if (!SwingUtilities.isLeftMouseButton(e))
                    return;
                if (d_active != null)
                    d_active.getTool().mouseClicked(e.getX(), e.getY(), d_scene);
                else
                    clicked(e);
            }
        };
        d_scene.addMouseListener(mouse);
        d_scene.addMouseMotionListener(mouse);
        // Escape works while the window has focus, not only while the view does.
        getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "cancelTool");
        getActionMap().put("cancelTool", new AbstractAction()
        {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) { cancelTool(); }
        });
        // The first draw zooms to show the whole model.
        refresh(true);
    }

    public EvdatorData getData() { return d_app.getData(); }

    /** The scene; tools draw their previews in its overlay. */
    public ModelScene getToolScene() { return d_scene; }

    public IMerlinDispProps getDispProps() { return d_dispProps; }

    /** Changes a display setting and draws again. */
    public <T> void setDispProp(IPropertySet.Prop<T> prop, T value)
    {
        d_dispProps.values.set(prop, value);
        refresh(false);
    }

    @Override
    public void update(Events events)
    {
        IEventRecord<EvdatorData> model = events.getEvents(EvdatorData.class);
        IEventRecord<ISchematicRoom> rooms = events.getEvents(ISchematicRoom.class, Floor.class);
        // The view zooms only when a model is loaded or reset, or rooms are added to or removed
        // from floors. Other edits keep the camera where it is.
        boolean fit = model.containsChange(EvdatorData.MODEL_LOADED) || model.containsChange(EvdatorData.MODEL_RESET)
            || rooms.hasAddedObjs() || rooms.hasRemovedObjs();
        // Observers may be told off the event thread; Swing components must be changed on it, so
        // the refresh is passed there.
        if (SwingUtilities.isEventDispatchThread())
            refresh(fit);
        else
            SwingUtilities.invokeLater(() -> refresh(fit));
    }

    /** Draws the visible objects again; with {@code fit}, zooms to show them all. */
    private void refresh(boolean fit)
    {
        EvdatorData md = getData();
        Set<Object> selected = md.selection.getSelected(Object.class);
        Map<IDisplayableGeomSrc, DisplayGeom> shown = new IdentityHashMap<>();
        Map<IHandle, ISchematicObj> handles = new IdentityHashMap<>();
        List<DisplayGeom> geoms = new ArrayList<>();
        for (ISceneItem item : d_app.getComponents(ISceneItem.class))
            for (IDisplayableGeomSrc obj : item.getSceneObjects(md))
            {
                // Invisible objects are neither drawn nor pickable, since pick walks d_shown only.
                if (!obj.isVisible())
                    continue;
                DisplayGeom g = obj.getDisplayGeom(d_dispProps);
                shown.put(obj, g);
                geoms.add(g);
                if (selected.contains(obj))
                {
                    // The highlight is a second geometry over the same shape, so the object keeps
                    // its own look underneath.
                    geoms.add(highlight(g));
                    if (obj instanceof ISchematicObj so)
                        so.getGeom().flatten().getLocalGeom().generateManipHandles(h -> handles.put(h, so));
                }
            }
        handles.keySet().forEach(h -> geoms.add(new DisplayGeom(GeomNodeUtil.newNode(new Point(h.getLocation())), handleProps())));
        // The new maps replace the old ones only when complete, so pick and drag never see a
        // partly built map.
        d_handles = handles;
        d_shown = shown;
        d_scene.setDisplayGeoms(geoms);
        if (fit)
            d_scene.fit();
    }

    private static DisplayGeom highlight(DisplayGeom g)
    {
        PropsBuilder pb = new PropsBuilder();
        pb.add(new IPrimProps.Face(new Color(255, 150, 0, 60), Color.ORANGE, 0));
        pb.add(new IPrimProps.Edge(Color.ORANGE, 3, IPrimProps.DEF_STIPPLE, 0));
        pb.add(new IPrimProps.Vertex(Color.ORANGE, 16));
        return new DisplayGeom(g.geom, pb);
    }

    private static PropsBuilder handleProps()
    {
        PropsBuilder pb = new PropsBuilder();
        pb.add(new IPrimProps.Vertex(Color.BLUE, 8));
        return pb;
    }

    /** Takes the handle of a selected object drawn within a few pixels of the screen point, if any. */
    private void startDrag(int x, int y)
    {
        // The first handle within reach in map order is taken, not the nearest; with handles close
        // together, either may be dragged.
        d_handles.keySet().stream().filter(h -> d_scene.toScreen(h.getLocation()).distance(x, y) <= PICK_PX).findFirst()
            .ifPresent(h -> {
                d_dragged = h;
                // The constraint is fixed at the start point and used for the whole drag.
                d_constraint = h.getConstraint(h.getLocation());
            });
    }

    /**
     * Shows the dragged geometry where the constraint puts the mouse point; on release, moves the
     * object there as one undoable edit, or leaves it where no spot is found.
     */
    private void dragTo(int x, int y, boolean release)
    {
        // snap can return null when the ray gives no spot; the preview is then hidden.
        Point3d to = d_constraint.snap(d_scene.getPickRay(x, y));
        // The overlay is cleared on each move so only the latest preview shows. Drags start only
        // with no tool active, so no tool preview is lost.
        d_scene.clearDisplayGeoms();
        if (!release)
        {
            if (to != null)
                d_scene.addDisplayGeom(new DisplayGeom(GeomNodeUtil.newNode(d_dragged.moveTo(to)), handleProps()));
            return;
        }
        IHandle handle = d_dragged;
        // The drag ends on release even when no spot was found or the move fails.
        d_dragged = null;
        if (to == null)
            return;
        ISchematicObj obj = d_handles.get(handle);
        EvdatorData md = getData();
        try (EvdatorData.WriteLock lock = md.lockWrite())
        {
            Undo.begin(Intl.intl("Move"));
            // The restore entry is recorded before the geometry changes, so undo brings back the
            // old shape.
            Undo.insertUndoEntry_restore(md, obj);
            obj.setGeom(GeomNodeUtil.newNode(handle.moveTo(to)));
            Undo.end(md);
        }
    }

    /** The object drawn under the screen point: points and lines within a few pixels first, then faces; nearest first. */
    public IDisplayableGeomSrc pick(int x, int y)
    {
        Ray3d ray = d_scene.getPickRay(x, y);
        // Arrays, because the lambda below cannot assign local variables.
        Object[] best = { null };
        double[] key = { Double.MAX_VALUE };
        d_shown.forEach((obj, g) -> g.forEachPrim((props, pts) -> {
            double k;
            // Faces (three or more points) rank by hit distance plus 1e6, so any point or line
            // within reach beats any face. A line at depth 50 gets 50; a face at depth 2 gets
            // 1000002.
            if (pts.length >= 3)
                k = new Face(pts).intersect(ray) + 1e6;
            else
            {
                // Points and lines are tested on screen: the distance from the click to the
                // segment between the first and last point. A point has equal ends.
                Point2D a = d_scene.toScreen(pts[0]), b = d_scene.toScreen(pts[pts.length - 1]);
                if (Line2D.ptSegDist(a.getX(), a.getY(), b.getX(), b.getY(), x, y) > PICK_PX)
                    return;
                Point3d p = pts[0].distance(ray.origin) < pts[pts.length - 1].distance(ray.origin) ? pts[0] : pts[pts.length - 1];
                // Depth of the nearer end: its offset from the ray origin, dotted with the ray
                // direction.
                k = (p.x - ray.origin.x) * ray.dir.x + (p.y - ray.origin.y) * ray.dir.y + (p.z - ray.origin.z) * ray.dir.z;
            }
            // Strict comparison, so of two equal keys the first one visited wins.
            if (k < key[0])
            {
                key[0] = k;
                best[0] = obj;
            }
        }));
        return (IDisplayableGeomSrc) best[0];
    }

    private void clicked(MouseEvent e)
    {
        IDisplayableGeomSrc obj = pick(e.getX(), e.getY());
        EvdatorData md = getData();
        // Swing reports the first click with a count of 1, so the object is already selected when
        // the double click acts on it. A double click on an object that is not clickable just
        // selects again.
        if (e.getClickCount() == 2 && obj instanceof IClickable c)
        {
            c.onDoubleClick(new ClickContext(ClickContext.ContextType.SCENE, d_app, md, d_scene, e.getLocationOnScreen(),
                new ArrayList<>(List.of(c))));
            return;
        }
        try (EvdatorData.WriteLock lock = md.lockWrite())
        {
            // A click on empty space clears the selection.
            if (obj == null)
                md.selection.clear();
            else
                md.selection.set(obj);
        }
    }

    /** Called with the tool activated, or null when it stops. */
    public void addToolListener(Consumer<ITool<?>> l) { d_toolListeners.add(l); }

    /**
     * Stops the active tool and activates this one: its builder is bound to its tool, panel and
     * display, and the mouse goes to it. Returns its panel, to be shown beside the view.
     */
    public JComponent setActiveTool(ITool<?> tool)
    {
        // The old tool is stopped, and its listeners told null, before the new one is bound.
        deactivateTool();
        JComponent panel = bind(tool);
        // Set only after bind returns, so a bind that throws leaves no tool active.
        d_active = tool;
        d_toolListeners.forEach(l -> l.accept(tool));
        d_scene.requestFocusInWindow();
        return panel;
    }

    /**
     * A generic helper ties the wildcard to one builder type, so tool, panel and display get the
     * same builder.
     */
    private static <B> JComponent bind(ITool<B> tool)
    {
        B builder = tool.getBuilder();
        tool.getTool().activate(builder);
        tool.getPanel().setProps(builder);
        tool.getDisplay().setProps(builder);
        return tool.getPanel();
    }

    /** Stops the active tool, if any. */
    public void deactivateTool()
    {
        ITool<?> tool = d_active;
        if (tool == null)
            return;
        d_active = null;
        tool.getTool().deactivate();
        tool.getPanel().setProps(null);
        tool.getDisplay().setProps(null);
        // This also removes the tool's preview from the overlay.
        d_scene.clearDisplayGeoms();
        d_toolListeners.forEach(l -> l.accept(null));
    }

    /** Escape: the tool drops its input and stops if it says so. */
    public void cancelTool()
    {
        // cancel returning false keeps the tool active, for example so it can drop only part of
        // its input.
        if (d_active != null && d_active.getTool().cancel())
            deactivateTool();
    }

    /** A tool ended itself; it is deactivated. */
    public void toolFinished(MerlinTool<?> tool)
    {
        // Compared by identity; a finished tool that is no longer the active one is ignored.
        if (d_active != null && d_active.getTool() == tool)
            deactivateTool();
    }
}
