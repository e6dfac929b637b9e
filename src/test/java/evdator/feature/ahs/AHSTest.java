/*
 * Places air handling system points with the AHS tool by clicking in the view, then checks their
 * names, room links, ribbon edits, dragging, undo, saving and opening, and the project data built
 * from them. twoRooms puts rooms A and B side by side on the first floor, and placePoints then
 * clicks a supply point into the middle of A and a return point into the middle of B. The tests
 * rely on that order: the first point in the flattened list is the supply, the second the return.
 * Every model change and click goes through the event thread by way of TestApp.
 */
package evdator.feature.ahs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JComboBox;
import javax.vecmath.Point3d;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import thunderheadeng.gui.ValueField;
import thunderheadeng.scene3d.nativebuffered.ModelScene;

import evdator.EvdatorApp;
import evdator.TestApp;
import evdator.data.EvdatorData;
import evdator.data.schematics.SchematicsComps;
import evdator.data.schematics.geom.SchematicRoom;
import evdator.io.contamx.PrjData;

class AHSTest
{
    /**
     * JUnit makes a new temporary directory for each test; it holds the saved model file.
     */
    @TempDir
    Path dir;

    /**
     * Room A spans x 0 to 5 and room B x 5 to 10, both y 0 to 4, so the two share the wall at x 5.
     */
    private static SchematicRoom[] twoRooms(EvdatorData md) throws Exception
    {
        SchematicRoom[] rooms = new SchematicRoom[2];
        TestApp.onEdt(() -> {
            rooms[0] = SchematicsComps.addRoom(md, md.floors.getSortedFloors().get(0), "A", 0, 0, 5, 4);
            rooms[1] = SchematicsComps.addRoom(md, md.floors.getSortedFloors().get(0), "B", 5, 0, 10, 4);
        });
        return rooms;
    }

    /** Sets the type and design flow rate in the AHS tool's panel, then clicks the point in the view. */
    private static void place(NewAHSPoint tool, AHSPoint.Types type, String flowRate, Point3d at) throws Exception
    {
        // The button is clicked only when it is not yet selected, so a second call to place leaves
        // it pressed; the fields are set before the view click so the new point takes this type
        // and rate.
        TestApp.onEdt(() -> {
            if (!TestApp.toolButton(tool).isSelected())
                TestApp.toolButton(tool).doClick();
            setFields(tool.getPanel(), type, flowRate);
        });
        // clickInView runs its own event-thread step after the one above has finished.
        TestApp.clickInView(tool, at);
    }

    /** Chooses the type and commits the design flow rate in the panel's fields. */
    private static void setFields(Container panel, AHSPoint.Types type, String flowRate) throws Exception
    {
        // The first combo box found is taken as the type chooser.
        TestApp.find(panel, JComboBox.class, c -> true).setSelectedItem(type);
        ValueField<?> field = (ValueField<?>) TestApp.fieldAfter(panel, "Design Flow Rate:");
        field.setText(flowRate);
        // commitEdit makes the typed text the field's value rather than only its shown text.
        field.commitEdit();
    }

    /** Places a 0.5 kg/s supply point in the first room and a 0.3 kg/s return point in the second with the AHS tool. */
    private static List<AHSPoint> placePoints(EvdatorApp app) throws Exception
    {
        NewAHSPoint tool = app.getComponents(NewAHSPoint.class).get(0);
        // (2.5, 2) is the centre of room A and (7.5, 2) the centre of room B, so each point falls
        // inside its own room.
        place(tool, AHSPoint.Types.SUPPLY, "0.5", new Point3d(2.5, 2, 0));
        place(tool, AHSPoint.Types.RETURN, "0.3", new Point3d(7.5, 2, 0));
        return List.copyOf(((AHSRoot) app.getData().getComponentData(AHSFeature.GUID)).flatten(AHSPoint.class));
    }

    @Test
    void toolPlacesNumberedPointsInRoomsAndNumbersStartAgainInANewModel() throws Exception
    {
        EvdatorApp app = TestApp.fresh();
        SchematicRoom[] rooms = twoRooms(app.getData());
        List<AHSPoint> points = placePoints(app);
        // Supply and return are numbered separately, so each is the first of its type.
        assertEquals(List.of("Supply 1", "Return 1"), points.stream().map(AHSPoint::getName).toList());
        assertSame(rooms[0], points.get(0).get(AHSPoint.ROOM));
        assertSame(rooms[1], points.get(1).get(AHSPoint.ROOM));
        PrjData p = TestApp.prjData(app);
        // Each AHS point becomes an air flow path whose Fahs is its design flow rate, in placing
        // order.
        assertEquals(List.of(0.5, 0.3), p.airFlowPathList.stream().filter(a -> a.refObj instanceof AHSPoint).map(a -> a.Fahs).toList());

        // fresh returns the same program with a new model; the supply is again number 1, so
        // numbering does not carry over from the old model.
        app = TestApp.fresh();
        twoRooms(app.getData());
        assertEquals("Supply 1", placePoints(app).get(0).getName());
    }

    @Test
    void ribbonEditsGoToTheProjectWithTheAhsZonesAndPaths() throws Exception
    {
        EvdatorApp app = TestApp.fresh();
        SchematicRoom[] rooms = twoRooms(app.getData());
        List<AHSPoint> points = placePoints(app);
        // setFields below searches the whole frame, so it relies on the selected point's fields
        // being the first combo box and the first Design Flow Rate label found.
        TestApp.onEdt(() -> app.getData().selection.set(points.get(0)));
        TestApp.onEdt(() -> setFields(app.getMainFrame(), AHSPoint.Types.RETURN, "0.25"));
        // The empty step waits for events queued by the edits above to run before the project is
        // built.
        TestApp.onEdt(() -> { });
        PrjData p = TestApp.prjData(app);
        assertEquals(1, p.nahs);
        PrjData.AHS ahs = p.ahsList.get(0);
        PrjData.AirFlowPath first = p.airFlowPathList.get(0), ret = p.airFlowPathList.get(1);
        // The supply point, now a return of 0.25, runs from room A's zone to the system's return
        // zone; the untouched return point does the same from room B with 0.3.
        assertEquals(List.of(p.findZone(rooms[0]).nr, ahs.zoneR, 0.25), List.of(first.pzn, first.pzm, first.Fahs));
        assertEquals(List.of(p.findZone(rooms[1]).nr, ahs.zoneR, 0.3), List.of(ret.pzn, ret.pzm, ret.Fahs));
        // One Undo for each of the two ribbon edits brings back the supply type and 0.5.
        TestApp.click("Edit", "Undo");
        TestApp.click("Edit", "Undo");
        assertEquals(List.of(AHSPoint.Types.SUPPLY, 0.5), List.of(points.get(0).get(AHSPoint.TYPES),
            points.get(0).get(AHSPoint.DESIGN_FLOW_RATE).getValue()));
    }

    /** A left-button drag in the view from one point to another. */
    private static void drag(EvdatorApp app, Point3d from, Point3d to) throws Exception
    {
        // Press, drag and release are sent in one event-thread step, so no other event comes
        // between them; coordinates are rounded to whole pixels.
        TestApp.onEdt(() -> {
            ModelScene scene = app.getComponents(NewAHSPoint.class).get(0).getScene();
            Point2D a = scene.toScreen(from), b = scene.toScreen(to);
            int ax = (int) Math.round(a.getX()), ay = (int) Math.round(a.getY()), bx = (int) Math.round(b.getX()), by = (int) Math.round(b.getY());
            scene.dispatchEvent(new MouseEvent(scene, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, ax, ay, 1, false, MouseEvent.BUTTON1));
            scene.dispatchEvent(new MouseEvent(scene, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, bx, by, 0, false, MouseEvent.BUTTON1));
            scene.dispatchEvent(new MouseEvent(scene, MouseEvent.MOUSE_RELEASED, 0, 0, bx, by, 1, false, MouseEvent.BUTTON1));
        });
    }

    @Test
    void draggingTheHandleMovesThePointToAnotherRoomAsOneUndoableEdit() throws Exception
    {
        EvdatorApp app = TestApp.fresh();
        SchematicRoom[] rooms = twoRooms(app.getData());
        AHSPoint supply = placePoints(app).get(0);
        TestApp.onEdt(() -> app.getData().selection.set(supply));
        // The drag starts at the point's own location and ends at (7.5, 1), inside room B.
        drag(app, supply.get(AHSPoint.LOCATION), new Point3d(7.5, 1, 0));
        assertSame(rooms[1], supply.get(AHSPoint.ROOM));
        // The 0.1 tolerance allows for the pixel rounding of the drag.
        assertEquals(0, supply.get(AHSPoint.LOCATION).distance(new Point3d(7.5, 1, 0)), 0.1);
        PrjData p = TestApp.prjData(app);
        // For a supply point the room's zone is in pzm, while the return paths checked earlier
        // have it in pzn.
        assertEquals(p.findZone(rooms[1]).nr, p.airFlowPathList.get(0).pzm);
        // (30, 30) lies outside both rooms; the point stays linked to room B.
        drag(app, supply.get(AHSPoint.LOCATION), new Point3d(30, 30, 0));
        assertSame(rooms[1], supply.get(AHSPoint.ROOM));
        // One Undo gets back to room A, so the drag outside made no edit to undo and the move into
        // B was a single edit.
        TestApp.click("Edit", "Undo");
        assertSame(rooms[0], supply.get(AHSPoint.ROOM));
        // The undo also restores the link from the room's side.
        assertEquals(List.of(supply), List.copyOf(rooms[0].getConnections(AHSPoint.class)));
    }

    @Test
    void savedModelOpensWithItsRoomsAndPointsLinked() throws Exception
    {
        EvdatorApp app = TestApp.fresh();
        twoRooms(app.getData());
        placePoints(app);
        File file = dir.resolve("model.evd").toFile();
        TestApp.onEdt(() -> app.saveFile(file));
        // fresh returns the same program object, so app still refers to it while the new model
        // replaces the saved one.
        TestApp.fresh();
        TestApp.onEdt(() -> app.openFile(file));
        // The first point is the supply and the first room is A, as saved.
        AHSPoint supply = ((AHSRoot) app.getData().getComponentData(AHSFeature.GUID)).flatten(AHSPoint.class).iterator().next();
        SchematicRoom room = app.getData().floors.flattenRooms(SchematicRoom.class, null).iterator().next();
        assertEquals("Supply 1", supply.getName());
        // After opening, the point refers to the very room object that was read, and that room
        // lists the point among its connections.
        assertSame(room, supply.get(AHSPoint.ROOM));
        assertEquals(List.of(supply), List.copyOf(room.getConnections(AHSPoint.class)));
    }
}
