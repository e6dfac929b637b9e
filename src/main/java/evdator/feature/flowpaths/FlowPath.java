/*
 * Models an airflow path between two endpoints, each tied to a schematic room and optionally one
 * of its walls, and derives from them the pair of zones it links, a leakage multiplier and its
 * display geometry. State lives in two property sets, a serialized one and a transient one, and
 * PROP_TYPES routes reads and writes to the right set or to registered accessors; several
 * properties are computed on read rather than stored. Zone logic (getZones) feeds conflict
 * detection, direction handling and observation of the flow element. updateTopo re-finds rooms at
 * the stored endpoint locations and reconnects both ends. Multi-property edits are bracketed by
 * pauseUpdates/resumeUpdates so listeners see one change.
 */
package evdator.feature.flowpaths;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import thunderheadeng.dependencies.DLink;
import thunderheadeng.dependencies.DepList;
import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.Util3D;
import thunderheadeng.geometry.nmt.Face;
import thunderheadeng.geometry.nmt.Model;
import thunderheadeng.geometry.objs.EmptyGeom;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.geometry.search.ITest;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.scene3d.geom.IPrimProps;
import thunderheadeng.scene3d.geom.PropsBuilder;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.IObservable;
import thunderheadeng.util.IObserver;
import thunderheadeng.util.IPropertySet;
import thunderheadeng.util.ISurrogate;
import thunderheadeng.util.Nullable;
import thunderheadeng.util.Pair;
import thunderheadeng.util.PropertySet;
import thunderheadeng.util.QuadFunction;
import thunderheadeng.util.TriFunction;
import thunderheadeng.util.TypedProp;

import evdator.Intl;
import evdator.data.IRestorable;
import evdator.data.NamedMerlinObj;
import evdator.data.EvdatorData;
import evdator.data.schematics.Floor;
import evdator.data.schematics.ISchematicObj;
import evdator.data.schematics.geom.ISchematicRoom;
import evdator.data.schematics.geom.ISchematicRoom.IComponent;
import evdator.data.schematics.geom.ISchematicRoom.IPatch;
import evdator.data.schematics.geom.ISchematicRoom.IWallComponent;
import evdator.data.schematics.geom.ISchematicRoomColorSrc;
import evdator.data.schematics.geom.SchematicRoom;
import evdator.feature.comps.IDirectDependent;
import evdator.feature.flowpaths.FlowElement.LeakageAreaType;
import evdator.feature.flowpaths.FlowElement.LeakageAreaTypeInfo;
import evdator.feature.flowpaths.FlowElement.PowerlawModel;
import evdator.feature.props.TypedPropSet;
import evdator.feature.tags.ITaggable;
import evdator.feature.tags.Tag;
import evdator.feature.windprofiles.WindProfile;
import evdator.geom.GeomUtil;
import evdator.geom.Geometry;
import evdator.geom.IMerlinDispProps;
import evdator.io.EvdatorIO;
import evdator.io.EvdatorOIS;

/**
 * Holds no per-instance fields other than the two property sets declared near the end; every
 * value, including endpoint rooms and walls, is reached through PROP_TYPES with those sets passed
 * in.
 */
public class FlowPath extends NamedMerlinObj implements Serializable, ISchematicObj, IRestorable,
        ISurrogate, IDirectDependent, IObserver, ISchematicRoomColorSrc, ITaggable
{
    // === CONSTANTS === //

    private static final long serialVersionUID = 1L;

    /**
     * Registry of every property a FlowPath supports, filled in the static initializers below;
     * keys, defaults, storage options and optional getter/setter references are all recorded here
     * and used by get, set, getProperty and restoreFrom.
     */
    public static final TypedPropSet<FlowPath> PROP_TYPES = new TypedPropSet<>();

    /**
     * Registered with the inherited name accessors, so reads and writes of this key go through
     * getName/setName.
     */
    public static final TypedProp<String> NAME =
            PROP_TYPES.add(NamedMerlinObj.NAME,
                           NamedMerlinObj::getName, NamedMerlinObj::setName);

    public static final TypedProp<Boolean> VISIBILITY =
            PROP_TYPES.add(EvdatorData.VISIBILITY);

    public static final TypedProp<String> DESC =
            PROP_TYPES.add("FlowPath.DESC", "");

    /**
     * Read in metres by getCustomGeom as the drawn size of the path geometry.
     */
    public static final TypedProp<UnitDouble> SIZE =
            PROP_TYPES.add("FlowPath.SIZE", new UnitDouble(1, SI.METER));

    public static final TypedProp<Point3d> START_LOCATION =
            PROP_TYPES.add("FlowPath.START_LOCATION", new Point3d(0,0,0));

    /**
     * The zero default means an unset normal adds nothing to the normal score that updateTopo uses
     * to rank candidate room pairs.
     */
    public static final TypedProp<Vector3d> START_NORMAL =
            PROP_TYPES.add("FlowPath.START_NORMAL", new Vector3d(0,0,0));

    /**
     * Marked no-restore and transient; readObject moves any stored value into d_transientProps,
     * and writeTopology/readTopology carry the room across streams instead.
     */
    public static final TypedProp<ISchematicRoom> START_COMP =
            PROP_TYPES.add(new TypedProp<>("FlowPath.START_COMP", ISchematicRoom.class), null, null,
                           TypedPropSet.Options.NO_RESTORE, TypedPropSet.Options.TRANSIENT);

    public static final TypedProp<IWallComponent> START_WALL =
            PROP_TYPES.add("FlowPath.START_WALL", IWallComponent.class);

    /**
     * Registered with only a getter, so reading it recomputes the start zone from getZones each
     * time.
     */
    public static final TypedProp<ISchematicRoom> START_ZONE =
            PROP_TYPES.add(new TypedProp<>("FlowPath.START_ZONE", ISchematicRoom.class),
                           FlowPath::getStartZone);

    public static final TypedProp<Point3d> END_LOCATION =
            PROP_TYPES.add("FlowPath.END_LOCATION", new Point3d(0,0,0));

    public static final TypedProp<Vector3d> END_NORMAL =
            PROP_TYPES.add("FlowPath.END_NORMAL", new Vector3d(0,0,0));

    public static final TypedProp<ISchematicRoom> END_COMP =
            PROP_TYPES.add(new TypedProp<>("FlowPath.END_COMP", ISchematicRoom.class), null, null,
                           TypedPropSet.Options.NO_RESTORE, TypedPropSet.Options.TRANSIENT);

    public static final TypedProp<IWallComponent> END_WALL =
            PROP_TYPES.add("FlowPath.END_WALL", IWallComponent.class);

    public static final TypedProp<ISchematicRoom> END_ZONE =
            PROP_TYPES.add(new TypedProp<>("FlowPath.END_ZONE", ISchematicRoom.class),
                           FlowPath::getEndZone);
    /**
     * Reads go through getColor, which ignores the stored color unless OVERWRITE_COLOR is true.
     */
    public static final TypedProp<Color> COLOR =
            PROP_TYPES.add(new TypedProp<>("FlowPath.COLOR", Color.RED),
                           FlowPath::getColor, FlowPath::setColor);

    /**
     * The registered setter swaps the observer registration when the element changes.
     */
    public static final TypedProp<FlowElement> FLOW_ELEMENT =
            PROP_TYPES.add(new TypedProp<>("FlowPath.FLOW_ELEMENT", FlowElement.class),
                           FlowPath::getFlowElement, FlowPath::setFlowElement);

    /**
     * Reads return the computed multiplier; getMultiplierInfo reads the raw stored value from
     * d_properties directly and only uses it when OVERWRITE_MULTIPLIER is set and its unit fits.
     */
    public static final TypedProp<UnitDouble> MULTIPLIER =
            PROP_TYPES.add(new TypedProp<>("FlowPath.MULTIPLIER", new UnitDouble(1, Unit.ONE)),
                           FlowPath::getMultiplier);

    /**
     * The constructor replaces this default from the element's default type.
     */
    public static final TypedProp<Boolean> OVERWRITE_MULTIPLIER =
            PROP_TYPES.add("FlowPath.OVERWRITE_MULTIPLIER", true);

    public static final TypedProp<Boolean> OVERWRITE_COLOR =
            PROP_TYPES.add("FlowPath.OVERWRITE_COLOR", false);

    /**
     * When false, getZonesByDirection reverses the zone pair and getMultiplierInfo measures from
     * the END connection.
     */
    public static final TypedProp<Boolean> DIRECTION =
            PROP_TYPES.add("FlowPath.DIRECTION", false);

    public static final TypedProp<Boolean> CONSTANT_WIND_PRESSURE =
            PROP_TYPES.add("FlowPath.CONSTANT_WIND_PRESSURE", true);

    public static final TypedProp<WindProfile> WIND_PROFILE =
            PROP_TYPES.add("FlowPath.WIND_PROFILE", WindProfile.class);

    public static final TypedProp<UnitDouble> WIND_PRESSURE =
            PROP_TYPES.add("FlowPath.WIND_PRESSURE", new UnitDouble(0, SI.PASCAL));

    /**
     * Computed from the start wall; zero when the start is not on a wall.
     */
    public static final TypedProp<UnitDouble> AZIMUTH =
            PROP_TYPES.add(new TypedProp<>("FlowPath.AZIMUTH", new UnitDouble(0, NonSI.DEGREE_ANGLE)),
                           FlowPath::getWallAzimuth);

    /**
     * Reading reports the start end's height above its floor; writing moves both endpoints
     * vertically.
     */
    public static final TypedProp<UnitDouble> RELATIVE_ELEVATION =
            PROP_TYPES.add(new TypedProp<>("FlowPath.RELATIVE_ELEVATION", new UnitDouble(0, SI.METER)),
                           FlowPath::getRelativeElevation, FlowPath::setRelativeElevation);

    /**
     * The default set instance is shared, which is why addTag and removeTag work on copies.
     */
    public static final TypedProp<LinkedHashSet<Tag>> TAGS =
            PROP_TYPES.add(new TypedProp<>("FlowPath.TAGS", new LinkedHashSet<>()),
                                                       FlowPath::getTags, FlowPath::setTags);

    /**
     * Sentinel zone for the outside; zone code compares against it by identity.
     */
    public static final SchematicRoom AMBIENT_ZONE =
            new SchematicRoom(Intl.intl("AMBIENT"));


    // === CONSTRUCTORS === //

    public FlowPath(String name, FlowElement element)
    {
        // The element is dereferenced below, so a null element throws here.
        super(name);

        set(FLOW_ELEMENT, element);
        set(OVERWRITE_MULTIPLIER, element.get(FlowElement.DEFAULT_TYPE) != FlowElementRoot.Default.AREA_AREA);
    }

    // === ALTER && SERIALIZATION === //

    private void readObject(final ObjectInputStream in)
            throws IOException, ClassNotFoundException
    {
        // d_transientProps is transient and therefore null after default deserialization, so it is
        // recreated before anything is moved into it.
        in.defaultReadObject();

        d_transientProps = new PropertySet();

        // Any endpoint rooms found in the serialized set are moved to the transient set, where the
        // registered options expect them.
        moveSerializedToTransient(START_COMP);
        moveSerializedToTransient(END_COMP);

        int version = EvdatorOIS.getVersion(in);

        // Streams at or below VER_0201 held the multiplier as a plain Double, which
        // fixUnitlessMultiplier converts into a UnitDouble.
        if (version <= EvdatorIO.Version.VER_0201.num)
        {
            fixUnitlessMultiplier();
        }

        // Re-registers this path with its element so element changes reach update() again.
        observe(getFlowElement());
    }

    /**
     * Copies only a non-default value, but removes the serialized entry either way, so after this
     * call the property exists only in the transient set.
     */
    private <T> void moveSerializedToTransient(TypedProp<T> prop)
    {
        if (d_properties.isDefined(prop))
        {
            d_transientProps.setIfNotDefault(prop, d_properties.get(prop));
            d_properties.remove(prop);
        }
    }

    public static <T> boolean has(final TypedProp<T> prop)
    {
        return PROP_TYPES.has(prop);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> Optional<Nullable<T>> getNullableProp(final IPropertySet.Prop<T> prop)
    {
        // Only TypedProp keys are handled; any other Prop kind yields an empty result, meaning
        // unsupported.
        if (prop instanceof TypedProp)
        {
            return PROP_TYPES.getValue(this, d_properties, d_transientProps, (TypedProp<T>) prop);
        }

        return Optional.empty();
    }

    @SuppressWarnings("unchecked")
    public <T> T get(TypedProp<T> prop)
    {
        // Returns null when PROP_TYPES reports no value, so callers that unbox Boolean properties
        // depend on a default being registered.
        Optional<Nullable<T>> result = PROP_TYPES.getValue(this, d_properties, d_transientProps, prop);

        if (!result.isPresent())
        {
            return null;
        }

        return result.get().val;
    }

    public <T> void set(TypedProp<T> prop, T value)
    {
        // Delegates to PROP_TYPES, which decides from the registration whether to call a
        // registered setter or store the value in one of the two sets.
        PROP_TYPES.setValue(this, d_properties, d_transientProps, prop, value);
    }

    protected <T> void setToPropertySet(final TypedProp<T> prop, final T value)
    {
        // Registered setters such as setColor and setTags store through this rather than through
        // set().
        PROP_TYPES.compareAndSetDirect(this, d_properties, d_transientProps, prop, value);
    }

    public void setColor(final Color color)
    {
        setToPropertySet(FlowPath.COLOR, color);
    }

    /**
     * With OVERWRITE_COLOR false, the default, the element's color is returned and any stored
     * COLOR is ignored.
     */
    public Color getColor()
    {
        if (get(OVERWRITE_COLOR))
        {
            return d_properties.get(COLOR);
        }
        else
        {
            return get(FLOW_ELEMENT).get(FlowElement.COLOR);
        }
    }

    /**
     * Falls back in order: the room's projection of the point, then the working Z of the room's
     * floor in Geometry.LENGTH_UNIT, then the point's own z.
     */
    private double getZProjectedLoc(final ISchematicRoom room, final Point3d loc)
    {
        Point3d proj = room.getZProjectedLoc(loc);

        if (proj != null)
        {
            return proj.z;
        }

        Floor level = room.getLevel();

        return (level != null) ? level.getWorkingZ().get(Geometry.LENGTH_UNIT) : loc.z;
    }

    /**
     * Does nothing unless both locations and both rooms are set. Each end gets z = floor z +
     * clamped elevation; a floor end (no wall) gets 0, so it sits on its floor. Example: elevation
     * 1.5 m, start floor projection at z 3.0, clamp leaving 1.5 gives start z 4.5.
     */
    public void setRelativeElevation(final UnitDouble elevation)
    {
        Point3d startLocation = get(START_LOCATION);
        Point3d endLocation = get(END_LOCATION);
        ISchematicRoom startComp = get(START_COMP);
        ISchematicRoom endComp = get(END_COMP);

        if (startLocation != null && endLocation != null && startComp != null && endComp != null)
        {
            final double elev = elevation.get(Geometry.LENGTH_UNIT);

            // The clamp range comes from the room's level via FlowPathUtil.
            BiFunction<ISchematicRoom, TypedProp<IWallComponent>, Double> clampElev = (room, wallProp) ->
            {
                IWallComponent wall = get(wallProp);

                if (wall == null)
                {
                    return 0d;
                }

                return FlowPathUtil.clampRelativeElevation(elev, FlowPathUtil.getLevel(room));
            };

            // Keeps x and y of the location and replaces only z.
            TriFunction<ISchematicRoom, TypedProp<IWallComponent>, Point3d, Point3d> adjustElev = (room, wallProp, loc) ->
            {
                double clampedElev = clampElev.apply(room, wallProp);
                double minZ = getZProjectedLoc(room, loc);
                Point3d result = new Point3d(loc);

                result.z = minZ + clampedElev;

                return result;
            };

            startLocation = adjustElev.apply(startComp, START_WALL, startLocation);
            endLocation = adjustElev.apply(endComp, END_WALL, endLocation);

            // Both endpoint writes happen inside one paused block, so listeners are notified once
            // with both ends moved.
            pauseUpdates();

            setToPropertySet(START_LOCATION, startLocation);
            setToPropertySet(END_LOCATION, endLocation);

            resumeUpdates();
        }
    }

    /**
     * Only the start end is measured; the result is zero when the start has no wall, so floor
     * paths and unconnected paths report zero.
     */
    public UnitDouble getRelativeElevation()
    {
        Point3d startLocation = get(START_LOCATION);
        ISchematicRoom startComp = get(START_COMP);
        IWallComponent startWall = get(START_WALL);

        if (startLocation != null && startComp != null && startWall != null)
        {
            double projZ = getZProjectedLoc(startComp, startLocation);
            double startElevation = startLocation.getZ() - projZ;

            return new UnitDouble(startElevation, Geometry.LENGTH_UNIT);
        }
        else
        {
            return new UnitDouble(0, Geometry.LENGTH_UNIT);
        }
    }

    public UnitDouble getWallAzimuth()
    {
        ISchematicRoom startComp = get(START_COMP);
        IWallComponent startWall = get(START_WALL);

        if (startComp != null && startWall != null)
        {
            // DIRECTION is passed so the azimuth reflects which way the path is oriented.
            return new UnitDouble(FlowPathUtil.getWallAzimuth(startComp, startWall, get(DIRECTION)),
                                  NonSI.DEGREE_ANGLE);
        }
        else
        {
            return new UnitDouble(0, NonSI.DEGREE_ANGLE);
        }
    }

    // === OPERATIONS === //

    public boolean isInvalid()
    {
        Pair<ISchematicRoom, ISchematicRoom> zones = getZones();

        // True for INVALID_ZONES as well as for any real path whose derived zones are both
        // ambient.
        return zones.v1 == AMBIENT_ZONE && zones.v2 == AMBIENT_ZONE;
    }

    public boolean isWallPath()
    {
        // True when either end touches a wall.
        return (get(START_WALL) != null) || (get(END_WALL) != null);
    }

    public boolean isFloorPath()
    {
        // True when the start has no wall and both ends share one room; this also holds when both
        // rooms are null.
        return (get(START_WALL) == null) && (get(START_COMP) == get(END_COMP));
    }

    /**
     * Only paths whose element uses the leakage-area model with AREA type can conflict. Floor
     * paths conflict with other floor paths on the same start room sharing the element and zones;
     * wall paths conflict with other wall paths on the start zone whose rooms, walls and zones
     * match end for end.
     */
    public Collection<FlowPath> getConflicts()
    {
        FlowElement element = getFlowElement();

        PowerlawModel plm = element.get(FlowElement.POWERLAW_MODEL);
        LeakageAreaType laType = element.get(FlowElement.LEAKAGE_AREA_TYPE);

        if (!plm.equals(PowerlawModel.LEAKAGE_AREA) || !laType.equals(LeakageAreaType.AREA))
        {
            return Collections.emptyList();
        }

        Collection<FlowPath> conflicts = new ArrayList<>();

        if (isFloorPath())
        {
            ISchematicRoom startComp = get(START_COMP);

            if (startComp == null)
            {
                return Collections.emptyList();
            }

            // Every flow path attached to the start room, which may include this one.
            Collection<? extends FlowPath> flowPaths = startComp.getConnections(FlowPath.class);

            // No other path is attached, so there is nothing to compare against.
            if (flowPaths.isEmpty()
             || (flowPaths.size() == 1 && flowPaths.iterator().next() == this))
            {
                return Collections.emptyList();
            }

            // Pair equality is used for floor paths, so two floor paths conflict only when both
            // their start and end zones are equal.
            Pair<ISchematicRoom, ISchematicRoom> zones = getZones();

            for (FlowPath fp : flowPaths)
            {
                if (fp.equals(this))
                {
                    continue;
                }

                if (fp.isFloorPath())
                {
                    if (fp.getFlowElement().equals(element) && zones.equals(fp.getZones()))
                    {
                        conflicts.add(fp);
                    }
                }
            }
        }
        else if (isWallPath())
        {
            Pair<ISchematicRoom, ISchematicRoom> zones = getZones();
            ISchematicRoom startZone = zones.v1;

            // For wall paths the start zone is the start room itself, or ambient when getZones
            // rejects the path.
            Collection<? extends FlowPath> flowPaths = startZone.getConnections(FlowPath.class);

            for (FlowPath fp : flowPaths)
            {
                if (fp.equals(this))
                {
                    continue;
                }

                if (fp.isWallPath())
                {
                    if (fp.getFlowElement().equals(element))
                    {
                        // Finds which end of the other path lies in our start zone, so paths drawn
                        // in the opposite direction are still compared end for end. Example: if
                        // fp's END zone is our start zone, our START_COMP is compared with fp's
                        // END_COMP.
                        Connection start = fp.getConnection(startZone);
                        assert start != null;

                        // A path without a matching zone is skipped when assertions are off.
                        if (start == null)
                        {
                            continue;
                        }

                        Connection end = start.opposite();

                        if (get(START_COMP) == fp.get(start.comp) &&
                            get(END_COMP) == fp.get(end.comp) &&
                            Objects.equals(get(START_WALL), fp.get(start.wall)) &&
                            Objects.equals(get(END_WALL), fp.get(end.wall)) &&
                            zones.v1 == fp.get(start.zone) &&
                            zones.v2 == fp.get(end.zone))
                        {
                            conflicts.add(fp);
                        }
                    }
                }
            }
        }

        return conflicts;
    }

    /**
     * Examples: either room missing gives INVALID_ZONES. A floor path gives (start room, room
     * below the start location or ambient), and a ceiling start gives (room below, ambient). A
     * start wall with the same room at both ends gives (room, ambient). Walls at both ends give
     * (start room, end room); any other mix is invalid.
     */
    public Pair<ISchematicRoom,ISchematicRoom> getZones()
    {
        ISchematicRoom startComp = get(START_COMP);
        ISchematicRoom endComp = get(END_COMP);

        if (startComp == null || endComp == null)
        {
            return INVALID_ZONES;
        }

        if (isFloorPath())
        {
            // The end room of a floor path is ignored and replaced by the room found below the
            // start location.
            endComp = FlowPathUtil.getRoomBelow(startComp, get(START_LOCATION));

            if (endComp == null)
            {
                endComp = AMBIENT_ZONE;
            }

            // A ceiling path links the room beneath it to the outside.
            if (startComp.getType() == ISchematicRoom.Type.CEILING)
            {
                startComp = endComp;
                endComp = AMBIENT_ZONE;
            }

            return new Pair<>(startComp, endComp);
        }
        else
        {
            IWallComponent startWall = get(START_WALL);

            if (startWall != null && startComp == endComp)
            {
                return new Pair<>(startComp, AMBIENT_ZONE);
            }

            IWallComponent endWall = get(END_WALL);

            if (startWall != null && endWall != null)
            {
                return new Pair<>(startComp, endComp);
            }
            else
            {
                return INVALID_ZONES;
            }
        }
    }

    public Pair<ISchematicRoom,ISchematicRoom> getZonesByDirection()
    {
        Pair<ISchematicRoom, ISchematicRoom> zones = getZones();

        // DIRECTION true keeps start-to-end order; false swaps the pair.
        return get(DIRECTION) ? zones : FlowPathUtil.reverse(zones);
    }

    public ISchematicRoom getStartZone()
    {
        return getZones().v1;
    }

    public ISchematicRoom getEndZone()
    {
        return getZones().v2;
    }

    public boolean isExterior()
    {
        return isExterior(getZones());
    }

    /**
     Return true if exactly one of the two zones is the ambient zone.
     */

    public static boolean isExterior(Pair<ISchematicRoom, ISchematicRoom> zones)
    {
        return (zones.v1 != null && zones.v2 != null) &&
               zones.v1.equals(AMBIENT_ZONE) ^ zones.v2.equals(AMBIENT_ZONE);
    }

    public void setFlowElement(FlowElement newElement)
    {
        // The public form always applies the per-item hint to OVERWRITE_MULTIPLIER.
        setFlowElement(newElement, true);
    }

    /**
     * @param useOverwriteMultHint If true, {@link #OVERWRITE_MULTIPLIER} is set from whether the new
     *                             element's leakage area is per item. If you don't want that to
     *                             happen, call with false.
     */

    protected void setFlowElement(FlowElement newElement, final boolean useOverwriteMultHint)
    {
        FlowElement oldElement = get(FLOW_ELEMENT);

        // Setting the same instance is a no-op, which keeps observer registration from being
        // dropped and re-added.
        if (oldElement == newElement)
        {
            return;
        }

        // The observer is moved to the new element before storing it, so the path never listens to
        // an element it no longer holds.
        ignore(oldElement);
        observe(newElement);

        pauseUpdates();

        setToPropertySet(FLOW_ELEMENT, newElement);

        // Elements whose leakage area is per item turn overwrite on; others turn it off.
        if (useOverwriteMultHint && newElement != null)
        {
            set(OVERWRITE_MULTIPLIER, newElement.isLeakageAreaPerItem());
        }

        resumeUpdates();
    }

    /**
     * Default elements are never observed; ignore() applies the same test so registrations and
     * removals stay paired.
     */
    private void observe(final FlowElement element)
    {
        if ((element != null) &&
            !element.get(FlowElement.IS_DEFAULT))
        {
            element.addObserver(this, false);
        }
    }

    private void ignore(final FlowElement element)
    {
        if ((element != null) &&
            !element.get(FlowElement.IS_DEFAULT))
        {
            element.deleteObserver(this);
        }
    }

    public FlowElement getFlowElement()
    {
        // Reads the serialized set directly instead of going through the registered getter.
        return d_properties.get(FLOW_ELEMENT);
    }

    /**
     Converts a unitless stored multiplier into a UnitDouble matching the leakage area type.
     */

    private void fixUnitlessMultiplier()
    {
        // Reads the raw map because a typed read expects a UnitDouble; anything that is not a
        // Double is left as it is.
        Object mult = d_properties.getMap().get(MULTIPLIER.key);

        if (!(mult instanceof Double))
        {
            return;
        }

        FlowElement fe = getFlowElement();

        LeakageAreaType laType = fe.get(FlowElement.LEAKAGE_AREA_TYPE);
        LeakageAreaTypeInfo laTypeInfo = new LeakageAreaTypeInfo(laType);

        // The length unit comes from getRelativeElevation, which always reports
        // Geometry.LENGTH_UNIT.
        Unit lenUnit = getRelativeElevation().getUnit();

        // The three branches follow the same order as in getMultiplierInfo: unitless, length,
        // area. Example: a stored 2.0 on an area-type element becomes 2.0 in the length unit
        // squared.
        laTypeInfo.exec(() -> d_properties.set(MULTIPLIER, new UnitDouble((Double)mult, Unit.ONE)),
                        () -> d_properties.set(MULTIPLIER, new UnitDouble((Double)mult, lenUnit)),
                        () -> d_properties.set(MULTIPLIER, new UnitDouble((Double)mult, lenUnit.pow(2))) );
    }

    /**
     * False when no multiplier is stored. For the leakage-area model the unit must fit the type
     * (unitless, length or area); for other models it must be unitless. Example: a stored m² value
     * after switching to a per-length type fails, and the computed multiplier is used instead.
     */
    private boolean isValidOverwriteMultiplier()
    {
        if (!d_properties.isDefined(MULTIPLIER))
        {
            return false;
        }

        FlowElement fe = getFlowElement();
        UnitDouble value = d_properties.get(MULTIPLIER);

        // the stored multiplier's unit has to fit the current model and leakage area type.

        if (fe.get(FlowElement.POWERLAW_MODEL) == PowerlawModel.LEAKAGE_AREA)
        {
            // Branch order matches getMultiplierInfo: first is unitless, second length, third
            // area.
            LeakageAreaType laType = fe.get(FlowElement.LEAKAGE_AREA_TYPE);
            LeakageAreaTypeInfo laTypeInfo = new LeakageAreaTypeInfo(laType);

            return laTypeInfo.get(() -> Unit.ONE.isCompatible(value.getUnit()),
                                  () -> SI.METER.isCompatible(value.getUnit()),
                                  () -> SI.METER.pow(2).isCompatible(value.getUnit()));
        }
        else
        {
            return Unit.ONE.isCompatible(value.getUnit());
        }
    }

    public UnitDouble getMultiplier()
    {
        return getMultiplierInfo().v1;
    }

    /**
     * Returns the multiplier with the geometry used to compute it, which getDisplayGeom
     * highlights. A valid overwrite is used first; a non-leakage-area model or a missing room
     * gives 1; otherwise the leakage type picks 1, a measured length in metres or a measured area
     * in square metres.
     */
    private Pair<UnitDouble, IGeom> getMultiplierInfo()
    {
        if (d_properties.get(OVERWRITE_MULTIPLIER) && isValidOverwriteMultiplier())
        {
            return new Pair<>(d_properties.get(MULTIPLIER), EmptyGeom.INSTANCE);
        }

        FlowElement fe = getFlowElement();
        PowerlawModel plm = fe.get(FlowElement.POWERLAW_MODEL);

        if (plm != PowerlawModel.LEAKAGE_AREA)
        {
            return new Pair<>(new UnitDouble(1, Unit.ONE), EmptyGeom.INSTANCE);
        }

        boolean direction = get(DIRECTION);

        // With DIRECTION false the measurement starts from the END connection.
        Connection c1 = direction ? Connection.START : Connection.END;
        Connection c2 = direction ? Connection.END : Connection.START;

        ISchematicRoom startComp = get(c1.comp);
        ISchematicRoom endComp = get(c2.comp);

        if (startComp == null || endComp == null)
        {
            return new Pair<>(new UnitDouble(1, Unit.ONE), EmptyGeom.INSTANCE);
        }

        // Builds the start model, the models on the far side, a search point and a projection
        // direction, then hands them to the length or area function supplied by the caller.
        Function<QuadFunction<Model, List<Model>, Point3d, Vector3d, Pair<Double, IGeom>>,
                 Pair<Double, IGeom>> calcMult =
        (compute) ->
        {
            // A floor end uses the whole room model. A wall end uses the patch the wall splits
            // into near the point, or the whole wall when there is no patch; a multi-face result
            // is reduced to a model holding only the face returned with it.
            TriFunction<ISchematicRoom, IWallComponent, Point3d, Model> getModel =
            (room, wall, pt) ->
            {
                if (wall == null)
                {
                    return room.getModel();
                }

                // getDomain() is cast to EvdatorData; with no domain, subdivide returns the whole
                // wall.
                IPatch patch = subdivide((EvdatorData) getDomain(), room, wall, pt);

                Pair<Model, Face> nmt = (patch != null) ? patch.toNmt(room, false) :
                                                          wall.toNmt(room, false);

                if (nmt == null)
                {
                    return null;
                }

                if (nmt.v1.getFaces().size() == 1)
                {
                    return nmt.v1;
                }
                else
                {
                    Model tmodel = new Model();
                    tmodel.addFace(nmt.v2);

                    return tmodel;
                }
            };

            Point3d startLocation = get(c1.location);
            List<Model> models = new ArrayList<>();
            IWallComponent startWall = get(c1.wall);
            IWallComponent endWall = get(c2.wall);
            Model startModel = getModel.apply(startComp, startWall, startLocation);

            // Without a start model the measured value is zero and there is nothing to highlight.
            if (startModel == null)
            {
                return new Pair<>(0., EmptyGeom.INSTANCE);
            }

            Vector3d projectionDir;
            Point3d searchLocation;

            /* Wall-wall.  search all wall-paths for siblings and use the resulting models.  */

            if (startWall != null && endWall != null)
            {
                // The first face of the start model is the reference face that sibling endpoints
                // must lie on.
                Face startFace = startModel.getFaces().iterator().next();
                boolean[] thisAdded = { false };

                // Every flow path sharing the start wall; for each, the ends not on that wall
                // supply the opposite models.
                List<FlowPath> sibs = FlowPathUtil.getFlowPaths(startComp, startWall);

                BiConsumer<FlowPath, Connection> addOtherWall = (fp, otherSide) ->
                {
                    // The end of the sibling opposite to the side being added, which lies on the
                    // start room.
                    Point3d ptOnStartRoom = fp.get(otherSide.opposite().location);

                    // if both ends are on the start room, then be sure that they are on the same
                    // face.

                    if (fp != this && startModel.testPointOnFace(startFace, ptOnStartRoom).outside)
                    {
                        return;
                    }

                    Model model = getModel.apply(fp.get(otherSide.comp),
                                                 fp.get(otherSide.wall),
                                                 fp.get(otherSide.location));

                    if (model != null)
                    {
                        if (fp == this)
                        {
                            thisAdded[0] = true;
                        }

                        models.add(model);
                    }
                };

                // A sibling with both ends off the start wall contributes two models.
                for (FlowPath fp : sibs)
                {
                    IWallComponent wall1 = fp.get(START_WALL);
                    IWallComponent wall2 = fp.get(END_WALL);

                    if (!wall1.equals(startWall))
                    {
                        addOtherWall.accept(fp, Connection.START);
                    }

                    if (!wall2.equals(startWall))
                    {
                        addOtherWall.accept(fp, Connection.END);
                    }
                }

                projectionDir = null;

                // if we added ourselves but didn't find any other walls then don't search.

                searchLocation = thisAdded[0] && models.size() == 1 ? null : startLocation;
            }

            /* Floor-floor.  Search the components below the start room.  */

            else if (startWall == null && endWall == null)
            {
                // Floor-to-floor: the models of the rooms below the start room, searched upward
                // along +Z.
                models.addAll(FlowPathUtil.getRoomsBelow(startComp).stream()
                                                                   .map(ISchematicRoom::getModel)
                                                                   .collect(Collectors.toList()));

                projectionDir = Util3D.VEC3D_ZPOS;
                searchLocation = startLocation;
            }

            /* Wall on one end only: no other models.  */

            else
            {
                // With a wall at just one end no other models are gathered.
                projectionDir = null;
                searchLocation = startLocation;
            }

            return compute.apply(startModel, models, searchLocation, projectionDir);
        };

        LeakageAreaType laType = fe.get(FlowElement.LEAKAGE_AREA_TYPE);
        LeakageAreaTypeInfo laTypeInfo = new LeakageAreaTypeInfo(laType);

        // The first branch is unitless and gives 1; the second measures a length in metres; the
        // third measures an area in square metres.
        return laTypeInfo.get(
                () -> new Pair<>(new UnitDouble(1, Unit.ONE), EmptyGeom.INSTANCE),
                () -> { Pair<Double, IGeom> lengthM = calcMult.apply(FlowPathUtil::getLengthInfo);

                        return new Pair<>(new UnitDouble(lengthM.v1, SI.METER), lengthM.v2); },
                () -> { Pair<Double, IGeom> areaM2 = calcMult.apply(FlowPathUtil::getAreaInfo);

                        return new Pair<>(new UnitDouble(areaM2.v1, SI.METER.pow(2)), areaM2.v2); });
    }

    /**
     Splits the wall against nearby rooms and returns the first resulting patch, or null if there is
     none. Without a domain the whole wall is returned.
     */

    private static IPatch subdivide(EvdatorData vd, ISchematicRoom srcRoom, IWallComponent wall, Point3d fpPoint)
    {
        if (vd == null)
        {
            return wall;
        }

        // Nearby rooms are found by searching the wall's bounding box in the locator, leaving out
        // the source room.
        AABox wallSearch = wall.getBounds(srcRoom);

        Collection<ISchematicRoom> nearRooms =
        vd.geomLocation.getLocator().find((ITest) wallSearch, ISchematicRoom.class,
                                          r -> r != srcRoom, 1);

        Collection<? extends IPatch> patches = wall.subdivide(srcRoom, fpPoint, nearRooms);

        // Only the first patch is used; no patches gives null, and the caller then converts the
        // whole wall.
        return patches.isEmpty() ? null : patches.iterator().next();
    }

    public void setStartLocation(final ISchematicRoom comp, final Vector3d normal,
                                 final Point3d location, final IWallComponent wall)
    {
        setLocation(Connection.START, comp, normal, location, wall);
    }

    public void setEndLocation(final ISchematicRoom comp, final Vector3d normal,
                               final Point3d location, final IWallComponent wall)
    {
        setLocation(Connection.END, comp, normal, location, wall);
    }

    /**
     * All four properties of one end are written in one paused block through the direct store, so
     * one notification covers the whole reconnection.
     */
    public void setLocation(final Connection connection, final ISchematicRoom comp,
                            final Vector3d normal, final Point3d location, final IWallComponent wall)
    {
        pauseUpdates();

        setToPropertySet(connection.comp, comp);
        setToPropertySet(connection.normal, normal);
        setToPropertySet(connection.location, location);
        setToPropertySet(connection.wall, wall);

        resumeUpdates();
    }

    // === SURROGATE === //

    public boolean surrogateEquals(Object comparable)
    {
        if (!(comparable instanceof FlowPath))
        {
            return false;
        }

        if (this == comparable)
        {
            return true;
        }

        FlowPath other = (FlowPath) comparable;

        return other.getProperty(NAME).equals(getProperty(NAME));
    }

    // === INTERFACE IMPLEMENTATION === //

    @Override
    public Set<Object> getPropTypes(final int options)
    {
        // The options argument is ignored; every registered key is returned.
        return PROP_TYPES.keys();
    }

    @Override
    public <T> void setProperty(final Object key, final T value)
    {
        // When PROP_TYPES finds no property for this key and value, the call does nothing.
        TypedProp<T> property = PROP_TYPES.getStrict(key, value);

        if (property == null)
        {
            return;
        }

        set(property, value);
    }

    @Override
    public Object getProperty(Object key)
    {
        // Unknown keys return NOT_SUPPORTED, which callers can tell apart from a property whose
        // value is null.
        TypedProp<?> prop = PROP_TYPES.get(key);

        if (prop == null)
        {
            return IPropertySet.NOT_SUPPORTED;
        }

        return get(prop);
    }

    @Override
    public void setGeom(IGeomNode geom)
    {
        // The node is flattened and its local geometry applied by the overload below.
        setGeom(geom.flatten().getLocalGeom());
    }

    public void setGeom(IGeom geom)
    {
        // Only FlowPathGeometry is applied, and only its locations; normals are kept and the
        // topology is flagged so rooms are re-found.
        if (!(geom instanceof FlowPathGeometry))
        {
            return;
        }

        FlowPathGeometry fpg = (FlowPathGeometry) geom;

        set(START_LOCATION, fpg.locations.v1);
        set(END_LOCATION, fpg.locations.v2);

        markTopoDirty();
    }

    private void markTopoDirty()
    {
        changedEvt(EvdatorData.TOPOLOGY);
    }

    public FlowPathGeometry getCustomGeom()
    {
        // Pairs are ordered start then end, and SIZE is read in metres.
        return new FlowPathGeometry(new Pair<>(get(START_NORMAL),
                                               get(END_NORMAL)),

                                    new Pair<>(get(START_LOCATION),
                                               get(END_LOCATION)),

                                    get(SIZE).getValue(SI.METER));
    }

    @Override
    public IGeomNode getGeom()
    {
        return GeomNodeUtil.newNode(getCustomGeom());
    }

    // === IRESTORABLE === //

    @Override
    public FlowPath clone()
    {
        // The property sets are cloned so the copy does not write into this path's maps.
        FlowPath path = (FlowPath) super.clone();
        path.d_properties = d_properties.clone();
        path.d_transientProps = d_transientProps.clone();

        // The copy registers itself with its own flow element so it receives element updates.
        path.observe(path.getFlowElement());

        return path;
    }

    @Override
    public Object getRestoreObj()
    {
        // The snapshot is a clone, which restoreFrom later copies back.
        return clone();
    }

    @Override
    public void restoreFrom(Object obj)
    {
        // Anything other than a FlowPath is ignored.
        if (!(obj instanceof FlowPath))
        {
            return;
        }

        FlowPath path = (FlowPath) obj;

        pauseUpdates();

        // Observation is dropped before the properties are copied and taken up again afterwards,
        // because the restored snapshot may hold another element.
        ignore(getFlowElement());

        PROP_TYPES.restoreFrom(this,
                               d_properties, path.d_properties,
                               d_transientProps, path.d_transientProps);

        observe(getFlowElement());

        // Both a topology change and a general change are raised before updates resume.
        markTopoDirty();

        changedEvt();
        resumeUpdates();
    }

    // === MISCELLANEOUS === //

    public String toString()
    {
        return getName();
    }

    @Override
    public void takeDepSnapshot(final DepList deps)
    {
        // The element is a strong dependency, the endpoint rooms weak ones.
        deps.add(DLink.STRONG, get(FLOW_ELEMENT));
        deps.add(DLink.WEAK, get(START_COMP));
        deps.add(DLink.WEAK, get(END_COMP));
    }

    @Override
    public void replaceDependency(EvdatorData md, Object old, Object replacement)
    {
        assert old != null;

        // Only FlowElement replacements are acted on; other replacements leave the path unchanged.
        if (replacement instanceof FlowElement)
        {
            set(FLOW_ELEMENT, (FlowElement) replacement);
        }
    }

    // === DISPLAY === //

    public static final int DOTTED_STIPPLE =
            IPrimProps.Edge.makeStipple(4, (short) 0xf0f0);

    /**
     * Returns nothing for non-Merlin display props. Face and edge props are added in order with
     * counts; when the area-calculation option is on and a named path has non-empty calculation
     * geometry, the geometry becomes a group of the path node and the calculation node, and
     * highlight props for its edges or faces are appended after the base entries.
     */
    @Override
    public DisplayGeom getDisplayGeom(IDisplayProps props)
    {
        if (!(props instanceof IMerlinDispProps))
        {
            return DisplayGeom.EMPTY;
        }

        IMerlinDispProps vprops = (IMerlinDispProps) props;

        IGeomNode geom = getGeom();

        PropsBuilder pb = new PropsBuilder();

        pb.add(new IPrimProps.Face(getColor(), null, 0), 8);
        pb.add(new IPrimProps.Edge(Color.BLACK, 2, IPrimProps.DEF_STIPPLE, 0), 12);

        pb.add(new IPrimProps.Face(getColor(), null, 0), 8);
        pb.add(new IPrimProps.Edge(Color.BLACK, 2, IPrimProps.DEF_STIPPLE, 0), 12);
        pb.add(new IPrimProps.Edge(Color.WHITE, 2, DOTTED_STIPPLE, 0));

        if (vprops.get(FlowPathDispProps.OPTIONS).contains(FlowPathDispProps.Options.SHOW_AREA_CALCULATION))
        {
            Pair<UnitDouble, IGeom> mi = getMultiplierInfo();

            // Unnamed paths and paths without calculation geometry are drawn without the
            // highlight.
            if (!mi.v2.isEmpty(true) && !getName().equals(""))
            {
                final List<IGeomNode> nodes = new ArrayList<>(2);

                nodes.add(geom);

                // save hilites and multiplier info in extra node.
                nodes.add(GeomNodeUtil.newNode(mi.v2));
                geom = GeomNodeUtil.newNode(nodes);

                int numEdges = mi.v2.getNumPrims(IGeom.EDGES);
                int numFaces = mi.v2.getNumPrims(IGeom.FACES);

                // the calculated geometry is either edges or faces, not both
                assert (numEdges!=0) ^ (numFaces!=0);

                if (numEdges != 0)
                {
                    pb.add(new IPrimProps.Edge(FlowPathDispProps.FLOW_AREA_COLOR, 5, IPrimProps.DEF_STIPPLE, 0),
                           numEdges);
                }

                if (numFaces != 0)
                {
                    pb.add(new IPrimProps.Face(FlowPathDispProps.FLOW_AREA_COLOR, null, 0),
                           numFaces);
                }

            }
        }

        return new DisplayGeom(geom, pb.finalizeProps());
    }

    // === EXISTENCE === //

    @Override
    public boolean isVisible()
    {
        // Unboxes the stored Boolean.
        return get(VISIBILITY);
    }

    @Override
    public void setVisible(boolean visible)
    {
        set(VISIBILITY, visible);
    }

    // === CONNECTIVITY === //

    public enum Connection
    {
        /**
         * Groups the five properties of one end so code can treat either end the same way through
         * a Connection value.
         */
        START(FlowPath.START_LOCATION, FlowPath.START_NORMAL, FlowPath.START_COMP,
              FlowPath.START_ZONE, FlowPath.START_WALL),

        END(FlowPath.END_LOCATION, FlowPath.END_NORMAL, FlowPath.END_COMP,
            FlowPath.END_ZONE, FlowPath.END_WALL);

        public final TypedProp<Point3d> location;
        public final TypedProp<Vector3d> normal;

        public final TypedProp<ISchematicRoom> comp;
        public final TypedProp<ISchematicRoom> zone;

        public final TypedProp<IWallComponent> wall;

        Connection(TypedProp<Point3d> location,
                   TypedProp<Vector3d> normal,
                   TypedProp<ISchematicRoom> comp,
                   TypedProp<ISchematicRoom> zone,
                   TypedProp<IWallComponent> wall)
        {
            this.location = location;
            this.normal = normal;
            this.comp = comp;
            this.zone = zone;
            this.wall = wall;
        }

        /**
         * Maps START to END and END to START; the trailing return is reached only if a new
         * constant is added.
         */
        public Connection opposite()
        {
            switch (this)
            {
                case START:
                return END;

                case END:
                return START;
            }

            assert false;
            return this;
        }
    }

    @Override
    public Collection<? extends ISchematicObj> getConnections()
    {
        // A path with the same room at both ends lists that room twice.
        Collection<ISchematicObj> conns = new ArrayList<>(2);

        if (get(START_COMP) != null)
        {
            conns.add(get(START_COMP));
        }

        if (get(END_COMP) != null)
        {
            conns.add(get(END_COMP));
        }

        return conns;
    }

    @Override
    public boolean hasOpenSpots(Class<? extends ISchematicObj> type)
    {
        // true unless start and end are connected to two different comps

        return (get(START_COMP) == null) ||
               (get(END_COMP) == null) ||
               (get(START_COMP) == get(END_COMP));
    }

    @Override
    public void disconnectFrom(ISchematicObj conn)
    {
        // Both checks run, so a room at both ends clears both connections.
        if (conn == get(START_COMP))
        {
            clearConnection(Connection.START);
        }

        if (conn == get(END_COMP))
        {
            clearConnection(Connection.END);
        }
    }

    /**
     * Clears the room and resets the wall to its default, keeping location and normal so
     * updateTopo can search from them later.
     */
    private void clearConnection(final Connection conn)
    {
        pauseUpdates();

        set(conn.comp, null);
        set(conn.wall, conn.wall.defVal);

        resumeUpdates();
    }

    @Override
    public void connectTo(ISchematicObj conn)
    {

    }

    // === TOPOLOGY === //

    @Override
    public void writeTopology(final ObjectOutputStream oos)
            throws IOException
    {
        // these must serialize properly.

        oos.writeObject(get(START_COMP));
        // readTopology reads the two rooms in this same order, start then end.
        oos.writeObject(get(END_COMP));
    }

    @Override
    public void readTopology(final ObjectInputStream ois)
            throws IOException, ClassNotFoundException
    {
        // these must deserialize properly.

        set(START_COMP, (ISchematicRoom) ois.readObject());
        set(END_COMP, (ISchematicRoom) ois.readObject());
    }

    /**
     * Results are sorted nearest to the stored location first, measured by squared distance.
     */
    private Collection<GeomUtil.FindResult> findRooms(Connection conn)
    {
        Point3d location = get(conn.location);
        List<GeomUtil.FindResult> isects = new ArrayList<>();

        GeomUtil.findRooms((EvdatorData) getDomain(), location, 1, () -> {}, isects::add);

        Collections.sort(isects, (i1, i2) -> Double.compare(i1.p.distanceSquared(location),
                                                            i2.p.distanceSquared(location)));

        return isects;
    }

    @Override
    public boolean updateTopo()
    {
        // Ends with no room found are cleared. When both ends found rooms, every start/end pair is
        // ranked and the best reconnects both ends; otherwise the nearest result reconnects the
        // one end found. Always returns true.
        pauseUpdates();

        // A result without a wall reconnects as a floor connection with a null wall.
        BiConsumer<Connection, GeomUtil.FindResult> reconnect = (conn, found) ->
            setLocation(conn, found.room, found.faceNormal, found.p, found.getWall().orElse(null));

        Collection<GeomUtil.FindResult> found1 = findRooms(Connection.START);
        Collection<GeomUtil.FindResult> found2 = findRooms(Connection.END);

        if (found1.isEmpty())
        {
            clearConnection(Connection.START);
        }

        if (found2.isEmpty())
        {
            clearConnection(Connection.END);
        }

        // when both ends found rooms, pick the best pair of results.

        if (!found1.isEmpty() && !found2.isEmpty())
        {
            // is this pair a valid connection?
            BiPredicate<GeomUtil.FindResult, GeomUtil.FindResult> isValidConnection = (c1, c2) ->
            {
                // Ends in different rooms are always a valid pair.
                if (c1.room != c2.room)
                {
                    return true;
                }

                // Within one room, a wall end cannot pair with a floor end.
                if (c1.getWall().isPresent() != c2.getWall().isPresent())
                {
                    return false;
                }

                if (c1.getWall().isEmpty())   // same room, same floor
                {
                    // Same room, both on the floor: valid only when the points coincide within
                    // 1e-9.
                    return c1.p.epsilonEquals(c2.p, 1e-9);
                }

                // same room: valid only on the same wall at the same point
                return c1.getWall().get().equals(c2.getWall().get()) &&
                       c1.p.epsilonEquals(c2.p, 1e-9);
            };

            // rank all pairs of found quantities
            Vector3d prevNorm1 = get(START_NORMAL);
            // Previous normals bias the choice toward faces facing the same way as before.
            Vector3d prevNorm2 = get(END_NORMAL);

            List<Pair<GeomUtil.FindResult, GeomUtil.FindResult>> pairs = new ArrayList<>();

            for (GeomUtil.FindResult r1 : found1)
            {
                for (GeomUtil.FindResult r2 : found2)
                {
                    pairs.add(new Pair<>(r1, r2));
                }
            }

            // Ranking: valid pairs first, then pairs spanning two rooms, then the highest normal
            // score, with the start normal weighted twice. Example: previous start normal (1,0,0)
            // scores 2 for a face normal (1,0,0) and -2 for (-1,0,0).
            Pair<GeomUtil.FindResult, GeomUtil.FindResult> best = pairs.stream().min((p1, p2) ->
            {
                boolean valid1 = isValidConnection.test(p1.v1, p1.v2);
                boolean valid2 = isValidConnection.test(p2.v1, p2.v2);

                //note: these are early out conditions that prioritize ordering.

                if (valid1 != valid2)
                {
                    return valid1 ? -1 : 1;
                }

                boolean diffRooms1 = p1.v1.room != p1.v2.room;
                boolean diffRooms2 = p2.v1.room != p2.v2.room;

                if (diffRooms1 != diffRooms2)
                {
                    return diffRooms1 ? -1 : 1;
                }

                double normalScore1 = 2 * prevNorm1.dot(p1.v1.faceNormal) +
                                          prevNorm2.dot(p1.v2.faceNormal);

                double normalScore2 = 2 * prevNorm1.dot(p2.v1.faceNormal) +
                                          prevNorm2.dot(p2.v2.faceNormal);

                // Negating the comparison makes min() pick the highest score.
                return -Double.compare(normalScore1, normalScore2);

            }).get();

            // update the topology with the best two candidates.
            reconnect.accept(Connection.START, best.v1);
            reconnect.accept(Connection.END, best.v2);
        }
        else if (!found1.isEmpty())
        {
            // Single-end results are sorted, so the nearest room is used.
            reconnect.accept(Connection.START, found1.iterator().next());
        }
        else if (!found2.isEmpty())
        {
            reconnect.accept(Connection.END, found2.iterator().next());
        }

        changedEvt();

        resumeUpdates();

        return true;
    }

    // === IOBSERVER === //

    @Override
    public void update(IObservable source, Object event)
    {
        // source is a FlowElement.
        if (!source.equals(get(FLOW_ELEMENT)))
        {
            // Events from elements other than the current one are ignored.
            return;
        }

        // Forwarded as FLOW_ELEMENT and COLOR changes because getColor may read the element's
        // color.
        changedEvt(FLOW_ELEMENT, COLOR);
    }

    // === TAGS === //

    public Connection getConnection(ISchematicRoom zone)
    {
        // Matches by identity against the derived zones; when both zones are the same object START
        // is returned, and null when neither matches.
        Pair<ISchematicRoom, ISchematicRoom> zones = getZones();

        if (zones.v1 == zone)
        {
            return Connection.START;
        }

        if (zones.v2 == zone)
        {
            return Connection.END;
        }

        return null;
    }

    public LinkedHashSet<Tag> getTags()
    {
        // Returns the stored set itself, which may be the shared default; change tags through
        // addTag, removeTag or setTags.
        return d_properties.get(TAGS);
    }

    public void setTags(LinkedHashSet<Tag> tags)
    {
        setToPropertySet(TAGS, tags);
    }

    public void addTag(Tag tag)
    {
        // Adds to a copy of the stored set, which may be the shared default or a clone's, and sets
        // it, so listeners are notified.
        LinkedHashSet<Tag> tags = new LinkedHashSet<>(getTags());
        tags.add(tag);
        set(TAGS, tags);
    }

    public void removeTag(String name)
    {
        LinkedHashSet<Tag> tags = new LinkedHashSet<>(getTags());
        // Removes every tag with this name, not just the first.
        tags.removeIf(t -> t.name.equals(name));
        set(TAGS, tags);
    }

    public boolean hasTag(String name)
    {
        // The name must be non-null since equals is called on it.
        return getTags().stream().anyMatch(tag -> name.equals(tag.name));
    }

    // === SCHEMATIC ROOM COLOR SOURCE === //

    public static final Pair<ISchematicRoom, ISchematicRoom> INVALID_ZONES =
            new Pair<>(FlowPath.AMBIENT_ZONE, FlowPath.AMBIENT_ZONE);

    /**
     * Serialized properties, including the flow element, locations, walls and tags.
     */
    private PropertySet d_properties = new PropertySet();
    /**
     * Recreated in readObject and cloned in clone; holds the endpoint rooms, which travel through
     * writeTopology instead.
     */
    private transient PropertySet d_transientProps = new PropertySet();

    /**
     * Color given to a room's wall when one end of this path is attached to it.
     */
    private static final Color CONNECTED_WALL_COLOR = new Color(116, 166, 158);

    @Override
    public void getRoomColors(ISchematicRoom room, BiConsumer<IComponent, Color> compColor)
    {
        // For each end attached to the given room by a wall, that wall is reported with the
        // connected-wall color; floor ends report nothing.
        Consumer<Connection> testConnection = (conn) ->
            {
                if (room == get(conn.comp))
                {
                    IWallComponent wall = get(conn.wall);

                    if (wall != null)
                    {
                        compColor.accept(wall, CONNECTED_WALL_COLOR);
                    }
                }
            };

        testConnection.accept(Connection.START);
        testConnection.accept(Connection.END);
    }
}
