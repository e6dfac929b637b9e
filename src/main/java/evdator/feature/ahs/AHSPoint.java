/*
 * Models an air-handling supply or return point attached to a zone surface. Every property is a
 * TypedProp registered in PROP_TYPES and stored in one of two PropertySets. ROOM lives in the
 * transient set and travels through writeTopology/readTopology rather than default serialization.
 * updateTopo probes straight down through LOCATION to find the zone, normal and snapped point.
 * Geometry edits reset LOCATION and raise a topology change. The point is drawn as a vertex
 * coloured by its type and holds a weak dependency on its room.
 */
package evdator.feature.ahs;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.Consumer;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.SI;

import thunderheadeng.dependencies.DLink;
import thunderheadeng.dependencies.DepList;
import thunderheadeng.geometry.GeomConstants;
import thunderheadeng.geometry.manip.IHandle;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.Point;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.scene3d.geom.IPrimProps;
import thunderheadeng.scene3d.geom.PropsBuilder;
import thunderheadeng.scene3d.navtools.SnapMode;
import thunderheadeng.scene3d.picking.DefaultFilter;
import thunderheadeng.scene3d.picking.IIsectFilter;
import thunderheadeng.scene3d.picking.ISnapConstraint;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.EventChannel;
import thunderheadeng.util.ICyclicSurrogate;
import thunderheadeng.util.IPropertySet;
import thunderheadeng.util.Nullable;
import thunderheadeng.util.Pair;
import thunderheadeng.util.PropertySet;
import thunderheadeng.util.TypedProp;
import thunderheadeng.util.UnorderedPair;
import thunderheadeng.util.theUtil;

import evdator.Intl;
import evdator.data.NamedMerlinObj;
import evdator.data.EvdatorData;
import evdator.data.schematics.ISchematicObj;
import evdator.data.schematics.geom.ISchematicRoom;
import evdator.feature.comps.IDirectDependent;
import evdator.feature.props.TypedPropSet;
import evdator.geom.GeomUtil;
import evdator.mv.tools.RoomSnapConstraint;

public class AHSPoint extends NamedMerlinObj implements Serializable, ISchematicObj, IDirectDependent, ICyclicSurrogate {
    private static final long serialVersionUID = 1L;
    
    /**
     * name and desc hold localized display strings for each kind of point.
     */
    public enum Types {
        SUPPLY(Intl.intl("Supply"), Intl.intl("Supply Zone Point")),
        RETURN(Intl.intl("Return"), Intl.intl("Return Zone Point"));

        public final String name;
        public final String desc;

        Types(String name, String desc) {
            this.name = name;
            this.desc = desc;
        }
    }
    
    /**
     * Registry of every property; get, set, restoreFrom, cyclicEquals and getPropTypes all go
     * through it, and each add returns the prop it registered.
     */
    public static final TypedPropSet<AHSPoint> PROP_TYPES = new TypedPropSet<>();
    
    /**
     * NAME, VISIBILITY and ENABLED are registered with getter and setter lambdas, so reads and
     * writes route to this object's accessors.
     */
    public static final TypedProp<String> NAME = PROP_TYPES.add(NamedMerlinObj.NAME,
            p -> p.getName(),
            (p, n) -> p.setName(n));
    
    public static final TypedProp<Boolean> VISIBILITY = PROP_TYPES.add(EvdatorData.VISIBILITY,
            p -> p.isVisible(),
            (p, n) -> p.setVisible(n));
    
    public static final TypedProp<Boolean> ENABLED = PROP_TYPES.add(EvdatorData.ENABLED,
            p -> p.isEnabled(),
            (p, n) -> p.setEnabled(n));
    
    /**
     * Defaults to 1 m.
     */
    public static final TypedProp<UnitDouble> SIZE = PROP_TYPES.add("AHS.SIZE", new UnitDouble(1, SI.METER));
    
    /**
     * Registered with no accessors and the NO_RESTORE and TRANSIENT options; the value sits in
     * d_transientProps.
     */
    public static final TypedProp<ISchematicRoom> ROOM = PROP_TYPES.add(new TypedProp<ISchematicRoom>("AHS.ROOM", ISchematicRoom.class), null, null, TypedPropSet.Options.NO_RESTORE, TypedPropSet.Options.TRANSIENT);
    
    public static final TypedProp<Point3d> LOCATION = PROP_TYPES.add("AHS.LOCATION", new Point3d(0, 0, 0));
    
    public static final TypedProp<Vector3d> ROOM_NORMAL = PROP_TYPES.add("AHS.ROOM_NORMAL", new Vector3d(0, 0, 1));
    
    /**
     * Mass flow rate in kg/s, defaulting to 0.
     */
    public static final TypedProp<UnitDouble> DESIGN_FLOW_RATE = PROP_TYPES.add("AHS.DESIGN_FLOW_RATE", new UnitDouble(0, SI.KILOGRAM.divide(SI.SECOND)));
    
    public static final TypedProp<Types> TYPES = PROP_TYPES.add("AHS.TYPES", Types.SUPPLY);
    
    private PropertySet d_properties = new PropertySet();
    /** Holds ROOM, which is not serialized. Older projects stored ROOM in d_properties;
     * readObject moves it here. */
    private transient PropertySet d_transientProps = new PropertySet();
  
    public AHSPoint(String name) {
        super(name);
        
    }
    
    /**
     * Transient fields come back null after deserialization, so the set is rebuilt before ROOM is
     * moved out of d_properties.
     */
    private void readObject(ObjectInputStream is) throws ClassNotFoundException, IOException {
        is.defaultReadObject();
        d_transientProps = new PropertySet();
        
        if (d_properties.isDefined(ROOM)) {
            d_transientProps.setIfNotDefault(ROOM, d_properties.get(ROOM));
            d_properties.remove(ROOM);
        }
    }
    
    @Override
    public AHSPoint clone() {
        // super.clone copies fields by reference, so both property sets are replaced to keep the
        // copy from sharing PropertySet instances with this object.
        AHSPoint ahs = (AHSPoint)super.clone();
        ahs.d_properties = d_properties.clone();
        ahs.d_transientProps = d_transientProps.clone();
        return ahs;
    }
    
    /**
     * Requires the exact same class, an equal name and equal values for every registered prop,
     * ROOM included. comparedSet is passed down so cycles through the room end.
     */
    @Override
    public boolean cyclicEquals(Object comparable, HashSet<UnorderedPair<Object, Object>> comparedSet) {
        if (comparable == this) { return true; }
        if (comparable == null || !getClass().equals(comparable.getClass())) { return false; }
        
        AHSPoint ahs = (AHSPoint)comparable;
        
        if (!getName().equals(ahs.getName())) { return false; }
        
        for (TypedProp<?> prop : PROP_TYPES.props()) {
            if (!theUtil.equal(get(prop), ahs.get(prop), comparedSet)) { return false; }
        }
        
        return true;
    }

    @Override
    public void writeTopology(ObjectOutputStream oos) throws IOException {
        // The room reference is written on its own, outside the default serialized fields.
        oos.writeObject(get(ROOM));
    }

    @Override
    public void readTopology(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        set(ROOM, (ISchematicRoom)ois.readObject());
    }
    
    @Override
    public Object getRestoreObj() {
        // The clone is the snapshot that restoreFrom later receives.
        return clone();
    }

    @Override
    public void restoreFrom(Object obj) {
        // Non-AHSPoint input is ignored; updates are paused so the name and property restore
        // finish before the topology and general change events.
        if (!(obj instanceof AHSPoint)) { return; }
        AHSPoint ahs = (AHSPoint)obj;
        pauseUpdates();
        setName(ahs.getName());
        PROP_TYPES.restoreFrom(this, d_properties, ahs.d_properties, d_transientProps, ahs.d_transientProps);
        changedEvt(EvdatorData.TOPOLOGY);
        changedEvt();
        resumeUpdates();
    }
    
    @Override
    public Set<Object> getPropTypes(int options) {
        return PROP_TYPES.keys();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> Optional<Nullable<T>> getNullableProp(IPropertySet.Prop<T> prop) {
        // Keys that are not TypedProps give an empty Optional.
        if (prop instanceof TypedProp) {
            return PROP_TYPES.getValue(this, d_properties, d_transientProps, (TypedProp<T>)prop);
        }
        return Optional.empty();
    }
    
    @SuppressWarnings("unchecked")
    public <T> T get(TypedProp<T> prop) {
        // Returns null both when the value is absent and when it is stored as null.
        Optional<Nullable<T>> val = PROP_TYPES.getValue(this, d_properties, d_transientProps, prop);
        return val.isPresent() ? val.get().val : null;
    }
    
    @SuppressWarnings("unchecked")
    public <T> void set(TypedProp<T> prop, T value) {
        PROP_TYPES.setValue(this, d_properties, d_transientProps, prop, value);
    }
    
    /**
     * Returns true only when the stored value changed. ENABLED's setter lambda calls setEnabled,
     * which writes through this method.
     */
    protected <T> boolean setToPropertySet(TypedProp<T> prop, T value) {
        return PROP_TYPES.compareAndSetDirect(this, d_properties, d_transientProps, prop, value);
    }
    
    public boolean isEnabled() {
        return (boolean)d_properties.get(ENABLED);
    }
    
    /**
     * Events fire only on a real change. VISIBILITY is raised as well because isVisible depends on
     * ENABLED.
     */
    public void setEnabled(boolean enabled) {
        pauseUpdates();
        if (setToPropertySet(ENABLED, enabled)) {
            changedEvt(EvdatorData.VISIBILITY, EventChannel.EVT_GENERAL, EvdatorData.TOPOLOGY);
        }
        resumeUpdates();
    }
    
    /**
     * True when no room is attached; AHSFeature reports such points as critical errors.
     */
    public boolean isInvalid() {
        return get(ROOM) == null;
    }

    @Override
    public <T> void setProperty(Object key, T value) {
        // Keys that getStrict does not resolve for this value are ignored.
        final TypedProp<T> prop = PROP_TYPES.getStrict(key, value);
        if (prop == null) { return; }
        set(prop, value);
    }

    @Override
    public Object getProperty(Object key) {
        // Unknown keys return NOT_SUPPORTED.
        TypedProp<?> prop = PROP_TYPES.get(key);
        if (prop == null) { return NOT_SUPPORTED; }
        return get(prop);
    }

    @Override
    public boolean isVisible() {
        // Visible only when both VISIBILITY and ENABLED are true; get(ENABLED) goes through its
        // lambda to isEnabled.
        return (boolean)d_properties.get(VISIBILITY) && get(ENABLED);
    }

    @Override
    public void setVisible(boolean visible) {
        // Unlike setEnabled, no change event is raised here.
        setToPropertySet(VISIBILITY, visible);
    }

    @Override
    public Collection<? extends ISchematicObj> getConnections() {
        // At most one connection: the attached room.
        return get(ROOM) != null ? Collections.singleton(get(ROOM)) : Collections.emptyList();
    }

    /**
     * Open only while no room is attached, whatever the requested type.
     */
    @Override
    public boolean hasOpenSpots(Class<? extends ISchematicObj> type) { return get(ROOM) == null; }

    @Override
    public void disconnectFrom(ISchematicObj conn) {
        if (conn == get(ROOM)) {
            set(ROOM, null);
            pauseUpdates();
            set(ROOM_NORMAL, GeomConstants.VEC3D_ZPOS);
            changedEvt();
            resumeUpdates();
        }
    }

    @Override
    public void connectTo(ISchematicObj conn) { }
    
    @Override
    public boolean updateTopo() {
        final Point3d location = get(LOCATION);
        GeomUtil.FindResult hit = GeomUtil.findRoom((EvdatorData)getDomain(), new Point3d(location.x, location.y, location.z + 1e-6),
                new Point3d(location.x, location.y, location.z - 1e-6), 1, getRoomFilter());
        if (hit != null) {
            pauseUpdates();
            set(ROOM, hit.room);
            set(ROOM_NORMAL, hit.faceNormal);
            set(LOCATION, hit.p);
            resumeUpdates();
        }
        return true;
    }
    
    /**
     * Accepts only ZONE rooms and non-wall components; the drag handle uses the same filter, so
     * dragging and updateTopo accept the same surfaces.
     */
    public static BiPredicate<? super ISchematicRoom, ? super ISchematicRoom.IComponent> getRoomFilter() {
        return (room, comp) -> room.getType() == ISchematicRoom.Type.ZONE && !(comp instanceof ISchematicRoom.IWallComponent);
    }
    
    /**
     * Both defined types need a location; the default branch covers any other value.
     */
    public static boolean requiresLocation(IPropertySet props) {
        Types type = props.get(TYPES);
        switch (type) {
            case SUPPLY:
            case RETURN:
                return true;
            default:
                return false;
        }
    }
    
    @Override
    public IGeomNode getGeom() {
        return GeomNodeUtil.newNode(getPointGeom());
    }
    
    /**
     * Builds new geometry from the current LOCATION on each call.
     */
    private AHSPointGeom getPointGeom() {
        return new AHSPointGeom((EvdatorData)getDomain(), get(LOCATION));
    }

    /**
     * Carries the domain so copies made by newPoint keep it and the handle can build a room snap
     * constraint.
     */
    private static class AHSPointGeom extends Point {
        private static final long serialVersionUID = 1L;
        
        private final EvdatorData vd;
        
        public AHSPointGeom(EvdatorData vd, Point3d loc) {
            super(loc);
            this.vd = vd;
        }
        
        @Override
        public Point newPoint(Point3d loc) {
            return new AHSPointGeom(vd, loc);
        }
        
        @Override
        public void generateManipHandles(Consumer<? super IHandle> handles) {
            // One handle per point.
            handles.accept(new Handle());
        }
        
        public class Handle extends Point.Handle {
            public Handle() { super(AHSPointGeom.this); }
            
            @Override
            public Pair<SnapMode, IIsectFilter> getPickFilter() {
                return new Pair<>(SnapMode.FILTERED_TWO_PASS, new DefaultFilter());
            }
            
            @Override
            public ISnapConstraint getConstraint(Point3d handleLoc) {
                // Dragging is constrained to room surfaces that pass getRoomFilter.
                return new RoomSnapConstraint(vd, null, getRoomFilter());
            }
        }
    }
    
    @Override
    public void setGeom(IGeomNode geom) {
        // Flattens the node and applies its local geometry.
        setGeom(geom.flatten().getLocalGeom());
    }
    
    /**
     * A non-Point geometry leaves LOCATION unchanged but still raises the topology change.
     */
    public void setGeom(IGeom geom) {
        if (geom instanceof Point) {
            Point p = (Point)geom;
            set(LOCATION, p.loc);
        }
        markTopoDirty();
    }
    
    private void markTopoDirty() {
        changedEvt(EvdatorData.TOPOLOGY);
    }

    @Override
    public DisplayGeom getDisplayGeom(IDisplayProps props) {
        IGeomNode geom = getGeom();
        PropsBuilder gprops = new PropsBuilder();

        // SUPPLY draws red and RETURN green, both as 12-size vertices.
        switch (get(TYPES)) {
            case SUPPLY:
                gprops.add(new IPrimProps.Vertex(Color.RED, 12));
                break;
            case RETURN:
                gprops.add(new IPrimProps.Vertex(Color.GREEN, 12));
                break;
            default:
                break;
        }

        return new DisplayGeom(geom, gprops);
    }
    
    @Override
    public void takeDepSnapshot(DepList deps) {
        // Weak link to the room, which is null when unattached.
        deps.add(DLink.WEAK, get(ROOM));
    }
    
    @Override
    public void replaceDependency(EvdatorData md, Object old, Object replacement) { }
}
