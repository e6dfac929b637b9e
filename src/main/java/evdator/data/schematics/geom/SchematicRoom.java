package evdator.data.schematics.geom;

import java.awt.Color;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.GeomConstants;
import thunderheadeng.geometry.nmt.Face;
import thunderheadeng.geometry.nmt.Model;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.scene3d.geom.IPrimProps;
import thunderheadeng.scene3d.geom.PropsBuilder;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.Pair;
import thunderheadeng.util.TypedProp;

import evdator.data.EvdatorData;
import evdator.data.NamedMerlinObj;
import evdator.data.schematics.Floor;
import evdator.data.schematics.ISchematicObj;
import evdator.geom.Geometry;

/**
 * A box room: a rectangular footprint on its floor (the {@link Floor} holding it), with walls from
 * the floor's elevation up by the floor's height. Its boundary model has the floor, the ceiling and
 * the four walls, in that order, with outward normals. The objects attached to it register through
 * {@link #connectTo}; a room built from a name alone has no geometry (the ambient sentinel).
 */
public class SchematicRoom extends NamedMerlinObj implements ISchematicRoom
{
    private static final long serialVersionUID = 1L;

    /** The room's own temperature; null takes the model's default zone temperature. */
    public static final TypedProp<UnitDouble> TEMPERATURE = new TypedProp<>("SchematicRoom.TEMPERATURE", UnitDouble.class);

    /**
     * The fills are translucent (floor alpha 170, walls 70) so rooms behind stay visible. Colours
     * from attached objects are drawn at alpha 150.
     */
    private static final Color FLOOR_COLOR = new Color(205, 195, 165, 170), WALL_COLOR = new Color(165, 190, 225, 70),
        OUTLINE = new Color(70, 70, 70);

    /** The floor and the ceiling of a room. */
    public enum Slab implements IComponent { FLOOR, CEILING }

    /**
     * A wall: its bottom edge runs from (x1,y1) to (x2,y2) with the room on the left seen from above,
     * from z0 up to z1; the outward normal is (y2-y1, x1-x2, 0) normalized.
     */
    public record Wall(double x1, double y1, double x2, double y2, double z0, double z1) implements IWallComponent
    {
        private static final long serialVersionUID = 1L;

        /**
         * s is the distance along the bottom edge from (x1,y1). On a wall from (0,0) to (4,0), s =
         * 1 gives (1,0,z).
         */
        private Point3d at(double s, double z)
        {
            double len = Math.hypot(x2 - x1, y2 - y1);
            return new Point3d(x1 + (x2 - x1) * s / len, y1 + (y2 - y1) * s / len, z);
        }

        /** The corners of the piece from s0 to s1 along the wall and za to zb, outward normal. */
        private Point3d[] piece(double s0, double s1, double za, double zb)
        {
            // This corner order (bottom start, bottom end, top end, top start) makes the normal
            // point away from the room, which lies to the left of the edge.
            return new Point3d[] { at(s0, za), at(s1, za), at(s1, zb), at(s0, zb) };
        }

        @Override
        public AABox getBounds(ISchematicRoom room) { return new AABox(piece(0, Math.hypot(x2 - x1, y2 - y1), z0, z1)); }

        @Override
        public Pair<Model, Face> toNmt(ISchematicRoom room, boolean flip)
        {
            return nmt(piece(0, Math.hypot(x2 - x1, y2 - y1), z0, z1), flip);
        }

        @Override
        public Collection<? extends IPatch> subdivide(ISchematicRoom src, Point3d p, Collection<ISchematicRoom> nearRooms)
        {
            // u is the unit direction of the wall and n its outward normal. A wall from (0,0) to
            // (4,0) has u = (1,0) and n = (0,-1).
            double eps = GeomConstants.EPS, len = Math.hypot(x2 - x1, y2 - y1), ux = (x2 - x1) / len, uy = (y2 - y1) / len;
            Vector3d n = new Vector3d(uy, -ux, 0);
            double ps = (p.x - x1) * ux + (p.y - y1) * uy;
            // p must lie in the wall's plane, between its ends and between z0 and z1, all within
            // eps.
            if (Math.abs((p.x - x1) * n.x + (p.y - y1) * n.y) > eps || ps < -eps || ps > len + eps || p.z < z0 - eps || p.z > z1 + eps)
                return List.of();
            // The pieces of the near rooms' walls that lie against this one: {s0, s1, z0, z1}.
            List<double[]> rects = new ArrayList<>();
            // The breaks start with the wall's own ends. TreeSet sorts them and drops repeats.
            TreeSet<Double> ss = new TreeSet<>(List.of(0.0, len)), zs = new TreeSet<>(List.of(z0, z1));
            Point3d a = new Point3d(x1, y1, z0);
            for (ISchematicRoom room : nearRooms)
            {
                if (room == src)
                    continue;
                for (Face f : room.getModel().getFaces())
                {
                    // A near face lies against this wall only if its normal is opposite (dot close
                    // to -1) and its plane passes through the wall's corner a.
                    if (f.getNormal().dot(n) > -1 + eps || Math.abs(f.plane.distance(a)) > eps)
                        continue;
                    // The ranges start inverted so the first vertex sets them. Each one is clamped
                    // to this wall's extent.
                    double[] r = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
                    for (Point3d v : f.verts)
                    {
                        double s = (v.x - x1) * ux + (v.y - y1) * uy;
                        r[0] = Math.max(0, Math.min(r[0], s));
                        r[1] = Math.min(len, Math.max(r[1], s));
                        r[2] = Math.max(z0, Math.min(r[2], v.z));
                        r[3] = Math.min(z1, Math.max(r[3], v.z));
                    }
                    // A face that only touches along an edge gives zero width or height and is
                    // skipped.
                    if (r[1] - r[0] > eps && r[3] - r[2] > eps)
                    {
                        rects.add(r);
                        ss.add(r[0]);
                        ss.add(r[1]);
                        zs.add(r[2]);
                        zs.add(r[3]);
                    }
                }
            }
            for (double[] r : rects)
                if (covers(r, ps, p.z, eps))
                    return List.of(new Patch(piece(r[0], r[1], r[2], r[3])));
            // On a part no near wall covers: the grid cell holding p, widened along the wall over
            // the cells no near wall covers either.
            double[] s = ss.stream().mapToDouble(d -> d).toArray(), z = zs.stream().mapToDouble(d -> d).toArray();
            // The cell that holds p, first along the wall and then in height.
            int i = cell(s, ps), j = cell(z, p.z), lo = i, hi = i;
            double zm = (z[j] + z[j + 1]) / 2;
            // Example: a wall 10 long with a near wall covering s 4 to 6, and p at s = 8. The
            // breaks are {0,4,6,10}, so i = 2. lo stops because the midpoint 5 is covered, and the
            // piece runs from 6 to 10.
            while (lo > 0 && !covered(rects, (s[lo - 1] + s[lo]) / 2, zm))
                lo--;
            while (hi < s.length - 2 && !covered(rects, (s[hi + 1] + s[hi + 2]) / 2, zm))
                hi++;
            return List.of(new Patch(piece(s[lo], s[hi + 1], z[j], z[j + 1])));
        }

        private static boolean covers(double[] r, double s, double z, double eps)
        {
            return s >= r[0] - eps && s <= r[1] + eps && z >= r[2] - eps && z <= r[3] + eps;
        }

        private static boolean covered(List<double[]> rects, double s, double z)
        {
            // No tolerance is needed because cell midpoints lie strictly inside cells.
            return rects.stream().anyMatch(r -> covers(r, s, z, 0));
        }

        /** The index of the interval of the sorted breaks that holds v. */
        private static int cell(double[] breaks, double v)
        {
            // A break value falls in the cell above it, and values past the last break fall in the
            // last cell. With breaks {0,4,6,10}: 4 gives 1 and 10 gives 2.
            int k = 0;
            while (k < breaks.length - 2 && v >= breaks[k + 1])
                k++;
            return k;
        }
    }

    /** A planar piece of a wall, given by its corners. */
    private record Patch(Point3d[] verts) implements IPatch
    {
        @Override
        public Pair<Model, Face> toNmt(ISchematicRoom room, boolean flip) { return nmt(verts, flip); }
    }

    private static Pair<Model, Face> nmt(Point3d[] verts, boolean flip)
    {
        // The copy keeps the reversal from reordering the caller's array, such as a Patch's
        // corners.
        Point3d[] v = verts.clone();
        if (flip)
            Collections.reverse(Arrays.asList(v));
        Face f = new Face(v);
        Model m = new Model();
        m.addFace(f);
        return new Pair<>(m, f);
    }

    /** The footprint {xmin, ymin, xmax, ymax}; null for a room without geometry. */
    private double[] d_box;
    private UnitDouble d_temp;
    /**
     * The links are not serialized. The attached objects register again, and clone drops them as
     * well.
     */
    private transient Set<ISchematicObj> d_conns;

    /** A room without geometry, such as the ambient sentinel. */
    public SchematicRoom(String name) { super(name); }

    /** A box room over the rectangle with the corners (x1,y1) and (x2,y2), in {@link Geometry#LENGTH_UNIT}. */
    public SchematicRoom(String name, double x1, double y1, double x2, double y2)
    {
        super(name);
        // The corners may be given in any order. (5,4) and (0,0) give {0,0,5,4}.
        d_box = new double[] { Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2) };
    }

    @Override
    public Type getType() { return Type.ZONE; }

    @Override
    public Floor getLevel() { return getParent() instanceof Floor f ? f : null; }

    /** {z of the floor, z of the ceiling}, or null without geometry. */
    private double[] zRange()
    {
        // Heights come from the floor, so changing its elevation or height moves the room with it.
        Floor f = getLevel();
        if (d_box == null || f == null)
            return null;
        double z0 = f.getWorkingZ().get(Geometry.LENGTH_UNIT);
        return new double[] { z0, z0 + f.getHeight().get(Geometry.LENGTH_UNIT) };
    }

    /** The footprint corners, counter-clockwise seen from above, at height z. */
    private Point3d[] corners(double z)
    {
        return new Point3d[] { new Point3d(d_box[0], d_box[1], z), new Point3d(d_box[2], d_box[1], z),
            new Point3d(d_box[2], d_box[3], z), new Point3d(d_box[0], d_box[3], z) };
    }

    @Override
    public Model getModel()
    {
        Model m = new Model();
        double[] z = zRange();
        if (z == null)
            return m;
        Point3d[] lo = corners(z[0]), hi = corners(z[1]);
        // Face order is fixed: 0 the floor, 1 the ceiling, 2 to 5 the walls. getComponent and
        // getDisplayGeom depend on it. The floor's corners are reversed so its normal points down.
        m.addFace(new Face(lo[0], lo[3], lo[2], lo[1]));
        m.addFace(new Face(hi));
        for (int i = 0; i < 4; i++)
            m.addFace(new Face(lo[i], lo[(i + 1) % 4], hi[(i + 1) % 4], hi[i]));
        return m;
    }

    @Override
    public IComponent getComponent(int faceIx)
    {
        if (faceIx < 2)
            return faceIx == 0 ? Slab.FLOOR : Slab.CEILING;
        double[] z = zRange();
        Point3d[] c = corners(0);
        // Wall faceIx - 2 uses the same edge as in getModel; for example, faceIx 5 runs from
        // corner 3 to corner 0. Only valid for a room with geometry.
        Point3d a = c[faceIx - 2], b = c[(faceIx - 1) % 4];
        return new Wall(a.x, a.y, b.x, b.y, z[0], z[1]);
    }

    @Override
    public Point3d getZProjectedLoc(Point3d loc)
    {
        double[] z = zRange();
        double eps = GeomConstants.EPS;
        // Points up to eps outside the footprint still count as inside. The result lies on the
        // floor's level.
        if (z == null || loc.x < d_box[0] - eps || loc.x > d_box[2] + eps || loc.y < d_box[1] - eps || loc.y > d_box[3] + eps)
            return null;
        return new Point3d(loc.x, loc.y, z[0]);
    }

    /** The volume enclosed, 0 without geometry. */
    public double getVolume()
    {
        double[] z = zRange();
        // A 5 by 4 footprint on a floor 3 high gives 60.
        return z == null ? 0 : (d_box[2] - d_box[0]) * (d_box[3] - d_box[1]) * (z[1] - z[0]);
    }

    public boolean getTempDefinedLocally() { return d_temp != null; }

    /** The room's own temperature, or null. */
    public UnitDouble getTemperature() { return d_temp; }

    public void setTemperature(UnitDouble temp)
    {
        d_temp = temp;
        changedEvt(TEMPERATURE);
    }

    private Set<ISchematicObj> conns()
    {
        // Made on first use, since the transient field is null after reading and after clone.
        if (d_conns == null)
            d_conns = new LinkedHashSet<>();
        return d_conns;
    }

    @Override
    public Collection<? extends ISchematicObj> getConnections() { return new ArrayList<>(conns()); }

    @Override
    public <T> Collection<? extends T> getConnections(Class<T> cls)
    {
        return conns().stream().filter(cls::isInstance).map(cls::cast).toList();
    }

    /** A room takes any number of attached objects. */
    @Override
    public boolean hasOpenSpots(Class<? extends ISchematicObj> type) { return true; }

    @Override
    public void connectTo(ISchematicObj conn) { conns().add(conn); }

    @Override
    public void disconnectFrom(ISchematicObj conn) { conns().remove(conn); }

    /** Nothing to write: the attached objects hold the links and register again when read. */
    @Override
    public void writeTopology(ObjectOutputStream oos) { }

    @Override
    public void readTopology(ObjectInputStream ois) { }

    /** Drops the links of objects that are no longer attached to this room. */
    @Override
    public boolean updateTopo()
    {
        // The attached object's own links decide. This room keeps only the objects that still list
        // it.
        conns().removeIf(o -> !o.getConnections().contains(this));
        return true;
    }

    @Override
    public IGeomNode getGeom() { return GeomNodeUtil.newNode(getModel()); }

    /** Takes the footprint from the bounds of the geometry. */
    @Override
    public void setGeom(IGeomNode geom)
    {
        // Only x and y are taken, since heights come from the floor. Empty bounds leave the
        // footprint as it was.
        AABox b = geom.flatten().getLocalGeom().getBounds();
        if (b.isEmpty())
            return;
        d_box = new double[] { b.min.x, b.min.y, b.max.x, b.max.y };
        changedEvt(EvdatorData.TOPOLOGY);
    }

    /** The walls and floor, filled, with the colours the attached objects give; the ceiling is not drawn. */
    @Override
    public DisplayGeom getDisplayGeom(IDisplayProps props)
    {
        // Keyed by component: Wall is a record, so equal walls match by value.
        Map<IComponent, Color> colors = new HashMap<>();
        for (ISchematicRoomColorSrc src : getConnections(ISchematicRoomColorSrc.class))
            src.getRoomColors(this, colors::put);
        PropsBuilder pb = new PropsBuilder();
        // One face property per face, in model order. A room without geometry has none.
        int n = getModel().getFaces().size();
        for (int i = 0; i < n; i++)
        {
            IComponent comp = getComponent(i);
            Color c = colors.get(comp);
            c = c == null ? (comp == Slab.FLOOR ? FLOOR_COLOR : WALL_COLOR) : new Color(c.getRed(), c.getGreen(), c.getBlue(), 150);
            pb.add(new IPrimProps.Face(c, OUTLINE, comp == Slab.CEILING ? IPrimProps.HIDDEN : 0));
        }
        return new DisplayGeom(getGeom(), pb);
    }

    @Override
    public SchematicRoom clone()
    {
        // The footprint array is copied rather than shared, and the copy starts with no links.
        SchematicRoom copy = (SchematicRoom) super.clone();
        copy.d_box = d_box == null ? null : d_box.clone();
        copy.d_conns = null;
        return copy;
    }

    @Override
    public Object getRestoreObj() { return clone(); }

    @Override
    public void restoreFrom(Object obj)
    {
        if (!(obj instanceof SchematicRoom r))
            return;
        // Updates are paused while name, footprint and temperature change together. The links are
        // left as they are.
        pauseUpdates();
        setName(r.getName());
        d_box = r.d_box == null ? null : r.d_box.clone();
        setTemperature(r.d_temp);
        changedEvt(EvdatorData.TOPOLOGY);
        resumeUpdates();
    }

    @Override
    public Set<Object> getPropTypes(int options) { return Set.of(NAME, EvdatorData.VISIBILITY, TEMPERATURE); }

    @Override
    public <T> void setProperty(Object property, T value)
    {
        if (NAME.equals(property))
            setName((String) value);
        else if (EvdatorData.VISIBILITY.equals(property))
            setVisible((Boolean) value);
        else if (TEMPERATURE.equals(property))
            setTemperature((UnitDouble) value);
    }

    @Override
    public Object getProperty(Object property)
    {
        if (NAME.equals(property))
            return getName();
        if (EvdatorData.VISIBILITY.equals(property))
            return isVisible();
        // Any other property gives NOT_SUPPORTED.
        return TEMPERATURE.equals(property) ? d_temp : NOT_SUPPORTED;
    }
}
