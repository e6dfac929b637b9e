/*
 * Builds the feature that puts floors and rooms into the program and holds the helpers it needs.
 * create bundles five parts into one Feature: the floor data model, two Model menu entries, the
 * rooms shown in the scene, the PRJ zone writer and a topology observer. Each menu entry runs ask
 * for its dialog, checks the values, and then calls addFloor or addRoom, which add the object
 * inside a write lock as one undo step. After each batch of events, Topology first relinks the
 * non-room objects to rooms and then makes each live room's set of attached objects match those
 * objects' own links.
 */
package evdator.data.schematics;

import java.awt.Component;
import java.awt.GridLayout;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jscience.physics.units.SI;

import thunderheadeng.gui.guiDialog;
import thunderheadeng.util.Events;
import thunderheadeng.util.GroupedSequence;
import thunderheadeng.util.IEventObserver;
import thunderheadeng.util.IEventRecord;
import thunderheadeng.util.TypedProp;

import evdator.EntryPointHelper;
import evdator.EvdatorApp;
import evdator.Intl;
import evdator.actions.AddObject;
import evdator.actions.MerlinOpImpl;
import evdator.actions.UIHook;
import evdator.actions.Undo;
import evdator.data.EvdatorData;
import evdator.data.RestorableProperties;
import evdator.data.schematics.geom.ISchematicRoom;
import evdator.data.schematics.geom.SchematicRoom;
import evdator.feature.Feature;
import evdator.feature.comps.IAppMenuItem;
import evdator.feature.comps.IDataModel;
import evdator.feature.comps.IPrjDataWriter;
import evdator.feature.comps.ISceneItem;
import evdator.feature.simparams.SimParamsFeature;
import evdator.feature.simparams.SimParamsProps;
import evdator.geom.Geometry;
import evdator.io.contamx.PrjData;

/**
 * Makes floors and rooms part of the program: their data (a new model has one floor), the Model
 * menu's Add Floor... and Add Room..., the rooms in the view, the rooms written as PRJ zones, and
 * the upkeep of the links between rooms and the objects attached to them.
 */
public final class SchematicsComps
{
    /** Place of the floors among the design tree roots. */
    public static final int SEQ_IX = 10;
    /** Height of a new floor, in {@link Geometry#LENGTH_UNIT}. */
    public static final double FLOOR_HEIGHT = 3;

    /**
     * Holds only static members, so it is never instantiated.
     */
    private SchematicsComps() { }

    public static Feature create()
    {
        IAppMenuItem menu = root -> {
            // Entries go in at indexes 1 and 2 of the "model" node, so Add Room... sits directly
            // under Add Floor....
            root.getNode("model").add(1, new UIHook(new MerlinOpImpl(SchematicsComps::askFloor), Intl.intl("Add Floor...")).getMenuItem());
            root.getNode("model").add(2, new UIHook(new MerlinOpImpl(SchematicsComps::askRoom), Intl.intl("Add Room...")).getMenuItem());
        };
        // The scene gets rooms at any depth under the floors; a null type means rooms of every
        // type.
        ISceneItem rooms = md -> md.floors.flattenRooms(SchematicRoom.class, null);
        return new Feature(new FloorsData(), menu, rooms, new ZonesWriter(), new Topology());
    }

    /** Adds a floor to the model, as an undoable step. */
    public static Floor addFloor(EvdatorData md, String name, double elevation, double height)
    {
        Floor floor = new Floor(name, elevation, height);
        // The whole undo step stays inside the write lock, so other code never sees the undo step
        // half built; index -1 is passed on to AddObject.add.
        try (EvdatorData.WriteLock lock = md.lockWrite())
        {
            Undo.begin(Intl.intl("Add Floor"));
            AddObject.add(md, md.floors, -1, floor);
            Undo.end(md);
        }
        return floor;
    }

    /** Adds a box room over the rectangle with the corners (x1,y1), (x2,y2) to the floor, as an undoable step. */
    public static SchematicRoom addRoom(EvdatorData md, Floor floor, String name, double x1, double y1, double x2, double y2)
    {
        SchematicRoom room = new SchematicRoom(name, x1, y1, x2, y2);
        try (EvdatorData.WriteLock lock = md.lockWrite())
        {
            Undo.begin(Intl.intl("Add Room"));
            AddObject.add(md, floor, -1, room);
            Undo.end(md);
        }
        return room;
    }

    /** "Floor n" or "Room n": the first n not yet used by an object of the class. */
    private static String newName(EvdatorData md, String base, Class<?> cls)
    {
        // The count starts at the number of objects plus one, so gaps below are not reused: with
        // only "Room 2" and "Room 3", n starts at 3, which is taken, so the result is "Room 4".
        Collection<?> objs = md.floors.flatten(cls);
        for (int n = objs.size() + 1;; n++)
        {
            String name = base + " " + n;
            // The names are compared through toString, so an object whose toString returns its
            // name blocks that name.
            if (objs.stream().noneMatch(o -> o.toString().equals(name)))
                return name;
        }
    }

    /** Shows the fields in a dialog; the numbers typed, or null if cancelled or not numbers. */
    private static double[] ask(EvdatorApp app, String title, String[] labels, JComponent[] fields, int firstNumber)
    {
        Component parent = app.getMainFrame();
        // Two columns, one label and one field per row.
        JPanel panel = new JPanel(new GridLayout(0, 2, 6, 4));
        for (int i = 0; i < labels.length; i++)
        {
            panel.add(new JLabel(Intl.intl(labels[i])));
            panel.add(fields[i]);
        }
        if (JOptionPane.showConfirmDialog(parent, panel, Intl.intl(title), JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
            return null;
        // Only fields from firstNumber on are parsed, and each must be a JTextField. For Add Room,
        // 6 fields with firstNumber 2 give 4 values in the order X1, Y1, X2, Y2.
        double[] values = new double[fields.length - firstNumber];
        try
        {
            // Blank or non-numeric text throws NumberFormatException, so one bad field rejects the
            // whole entry.
            for (int i = 0; i < values.length; i++)
                values[i] = Double.parseDouble(((JTextField) fields[firstNumber + i]).getText().trim());
        }
        catch (NumberFormatException e)
        {
            JOptionPane.showMessageDialog(parent, Intl.intl("Please enter numbers."), Intl.intl(title), JOptionPane.ERROR_MESSAGE);
            return null;
        }
        return values;
    }

    private static void askFloor(EvdatorApp app, EvdatorData md)
    {
        // The default elevation is the top of the highest floor, or 0 when there are no floors.
        // Floors at 0 with height 3 and at 3 with height 3.5 give 6.5.
        double top = md.floors.getSortedFloors().stream().mapToDouble(f -> f.getWorkingZ().get(Geometry.LENGTH_UNIT)
            + f.getHeight().get(Geometry.LENGTH_UNIT)).max().orElse(0);
        JTextField name = new JTextField(newName(md, Intl.intl("Floor"), Floor.class));
        // firstNumber is 1, so v[0] is the elevation and v[1] is the height; the name is read from
        // its field.
        double[] v = ask(app, "Add Floor", new String[] { "Name:", "Elevation (m):", "Height (m):" },
            new JComponent[] { name, new JTextField(Double.toString(top)), new JTextField(Double.toString(FLOOR_HEIGHT)) }, 1);
        if (v == null)
            return;
        // Any elevation is accepted, including a negative one; only the name and the height are
        // checked.
        if (name.getText().isBlank())
            guiDialog.showInvalidEntryMessage(app.getMainFrame(), Intl.intl("Name must not be blank."));
        else if (v[1] <= 0)
            JOptionPane.showMessageDialog(app.getMainFrame(), Intl.intl("The height must be above 0."));
        else
            addFloor(md, name.getText().trim(), v[0], v[1]);
    }

    private static void askRoom(EvdatorApp app, EvdatorData md)
    {
        List<Floor> floors = md.floors.getSortedFloors();
        // A room needs a parent floor, so the dialog is not shown until a floor exists.
        if (floors.isEmpty())
        {
            JOptionPane.showMessageDialog(app.getMainFrame(), Intl.intl("Add a floor first."));
            return;
        }
        JTextField nameField = new JTextField(newName(md, Intl.intl("Room"), SchematicRoom.class));
        // The floors are listed lowest first, and the combo box starts on its first item, the
        // lowest floor.
        JComboBox<Floor> floorBox = new JComboBox<>(floors.toArray(new Floor[0]));
        // The default corners (0,0) and (5,4) give a 5 by 4 footprint.
        JComponent[] fields = { nameField, floorBox, new JTextField("0"), new JTextField("0"), new JTextField("5"), new JTextField("4") };
        // v[0], v[1] are X1, Y1 and v[2], v[3] are X2, Y2. Corner order does not matter because
        // SchematicRoom takes the min and max of each axis.
        double[] v = ask(app, "Add Room", new String[] { "Name:", "Floor:", "X1 (m):", "Y1 (m):", "X2 (m):", "Y2 (m):" }, fields, 2);
        if (v == null)
            return;
        if (nameField.getText().isBlank())
            guiDialog.showInvalidEntryMessage(app.getMainFrame(), Intl.intl("Name must not be blank."));
        else if (v[0] == v[2] || v[1] == v[3])
            JOptionPane.showMessageDialog(app.getMainFrame(), Intl.intl("The corners must differ in X and in Y."));
        else
            addRoom(md, (Floor) floorBox.getSelectedItem(), nameField.getText().trim(), v[0], v[1], v[2], v[3]);
    }

    /** The floors of the model: one floor in a new model. */
    private static class FloorsData implements IDataModel
    {
        @Override
        public void init(EvdatorData vd)
        {
            // The parent link is set again on each init, including after a reset or a load.
            vd.floors.setParent(vd);
            // The default floor is added directly and not through Undo, so it is never an undo
            // step.
            if (vd.floors.getMembers().isEmpty())
                vd.floors.add(new Floor(Intl.intl("Floor 1"), 0, FLOOR_HEIGHT));
        }

        @Override
        public void reset(EvdatorData vd)
        {
            // After clearing, init puts back the single default floor, so a reset model never has
            // zero floors.
            vd.floors.clear();
            init(vd);
        }

        @Override
        public void loadFrom(EvdatorData src, EvdatorData dest)
        {
            // The floors are restored into dest's own composite and not replaced, so objects that
            // refer to dest.floors stay valid.
            dest.floors.restoreFrom(src.floors);
            // Selection entries that point at the source composite are moved to dest.floors.
            dest.replaceInSel(src.floors, dest.floors);
        }

        @Override
        public void addTreeRoots(EvdatorData vd, GroupedSequence roots) { roots.add(SEQ_IX, vd.floors); }

        @Override
        public void registerEntryPointData()
        {
            EntryPointHelper<SchematicRoom> rooms = new EntryPointHelper<>(SchematicRoom.class);
            rooms.isVisible = (vd, room) -> room.isVisible();
            rooms.setVisible = (vd, room, visible) -> room.setVisible(visible);
            // Rooms and floors both report vd.floors as their root, whichever floor holds them.
            rooms.getRootComposite = (vd, room) -> vd.floors;
            rooms.register();
            EntryPointHelper<Floor> floors = new EntryPointHelper<>(Floor.class);
            floors.getRootComposite = (vd, floor) -> vd.floors;
            floors.register();
        }
    }

    /** Writes every room as a zone, numbered 1..n floor by floor from the lowest; its refObj is the room. */
    private static class ZonesWriter implements IPrjDataWriter
    {
        @Override
        public Order getOrder() { return Order.BEFORE_NORMAL; }

        @Override
        public void addPrjData(EvdatorApp app, EvdatorData md, Map<TypedProp, Object> scenario, PrjData prjData)
        {
            // The model-wide default temperature, in kelvin, is used for any room without its own
            // value.
            double defaultT = ((RestorableProperties) md.getComponentData(SimParamsFeature.GUID)).get(SimParamsProps.defaultZoneTemp).get(SI.KELVIN);
            List<Floor> floors = md.floors.getSortedFloors();
            // Only direct SchematicRoom members of each floor become zones. Rooms go floor by
            // floor from the lowest, and within a floor in member order.
            for (Floor floor : floors)
                for (Object member : floor.getMembers())
                {
                    if (!(member instanceof SchematicRoom room))
                        continue;
                    PrjData.Zone zone = new PrjData.Zone(room);
                    // Numbers continue after any zones already in the list, so with 2 existing
                    // zones the first room here gets number 3.
                    zone.nr = prjData.zoneList.size() + 1;
                    zone.flags = 3;
                    // The level is the floor's 1-based rank by elevation: floors at 3 and at 0 get
                    // levels 2 and 1.
                    zone.pl = floors.indexOf(floor) + 1;
                    zone.relHt = 0;
                    zone.vol = room.getVolume();
                    // A room's own temperature takes precedence over the default.
                    zone.T0 = room.getTempDefinedLocally() ? room.getTemperature().get(SI.KELVIN) : defaultT;
                    zone.P0 = 0;
                    zone.name = room.getName();
                    zone.color = -1;
                    prjData.zoneList.add(zone);
                }
            // The count covers the whole list, including zones that were there before.
            prjData.nzone = prjData.zoneList.size();
        }
    }

    /**
     * Keeps the rooms' lists of attached objects in step with the objects' own links. When rooms
     * come or go, the objects with open spots find their rooms again, and links to rooms no longer in
     * the model are dropped; an object whose topology changed (moved, restored) looks its rooms up again.
     */
    private static class Topology implements IEventObserver
    {
        @Override
        public void update(Events events)
        {
            EvdatorData md = EvdatorApp.getAppData();
            IEventRecord<EvdatorData> model = events.getEvents(EvdatorData.class);
            // The room record gathers events reported for rooms and for floors.
            IEventRecord<ISchematicRoom> rooms = events.getEvents(ISchematicRoom.class, Floor.class);
            // Identity sets and maps keep distinct rooms apart even if they compare equal.
            Set<ISchematicRoom> live = Collections.newSetFromMap(new IdentityHashMap<>());
            live.addAll(md.floors.flattenRooms(ISchematicRoom.class, null));
            // Only non-room objects are relinked here; the rooms' side is derived from them below.
            List<ISchematicObj> objs = md.geomLocation.getObjects(ISchematicObj.class).stream()
                .filter(o -> !(o instanceof ISchematicRoom)).toList();
            Set<Object> moved = events.getEvents(ISchematicObj.class).getChangedObjs(EvdatorData.TOPOLOGY);
            // Relinking is skipped while a model is being loaded or reset.
            if ((rooms.hasAddedObjs() || rooms.hasRemovedObjs() || objs.stream().anyMatch(moved::contains))
                && !model.containsChange(EvdatorData.MODEL_LOADED)
                && !model.containsChange(EvdatorData.MODEL_RESET))
            {
                try (EvdatorData.WriteLock lock = md.lockWrite())
                {
                    for (ISchematicObj obj : objs)
                    {
                        // Links to rooms that have left the model are dropped first, so updateTopo
                        // works from current rooms only.
                        for (ISchematicObj conn : obj.getConnections())
                            if (conn instanceof ISchematicRoom room && !live.contains(room))
                                obj.disconnectFrom(room);
                        // An object with free room spots may now find a new room, and an object
                        // whose topology changed looks its rooms up again.
                        if (obj.hasOpenSpots(ISchematicRoom.class) || moved.contains(obj))
                            obj.updateTopo();
                    }
                }
            }
            // The reconciliation runs on every event batch, whether or not the relink step ran.
            boolean changed = false;
            // This map is the target state: each live room maps to the non-room objects that list
            // it as a connection.
            Map<ISchematicRoom, Set<ISchematicObj>> links = new IdentityHashMap<>();
            for (ISchematicObj obj : objs)
                for (ISchematicObj conn : obj.getConnections())
                    if (conn instanceof ISchematicRoom room && live.contains(room))
                        links.computeIfAbsent(room, r -> Collections.newSetFromMap(new IdentityHashMap<>())).add(obj);
            for (ISchematicRoom room : live)
            {
                Set<ISchematicObj> want = links.getOrDefault(room, Set.of());
                // SchematicRoom returns a copy of its connections, so removing entries during this
                // loop is allowed. Any connection not wanted is dropped, even one that is not a
                // plain object link.
                for (ISchematicObj old : room.getConnections())
                    if (!want.contains(old))
                    {
                        room.disconnectFrom(old);
                        changed = true;
                    }
                // Example: if a flow path links rooms A and B but only A lists it, B gains it
                // here.
                for (ISchematicObj obj : want)
                    if (!room.getConnections(ISchematicObj.class).contains(obj))
                    {
                        room.connectTo(obj);
                        changed = true;
                    }
            }
            // The event is fired only when a room's set actually changed, so a pass with no
            // changes fires nothing.
            if (changed)
                md.fire(SchematicRoom.class, EvdatorData.TOPOLOGY);
        }
    }
}
