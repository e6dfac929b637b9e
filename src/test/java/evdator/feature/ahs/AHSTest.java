package evdator.feature.ahs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import javax.vecmath.Point3d;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.jscience.physics.units.SI;

import thunderheadeng.units.UnitDouble;

import evdator.EvdatorApp;
import evdator.TestApp;
import evdator.data.EvdatorData;
import evdator.data.schematics.SchematicsComps;
import evdator.data.schematics.geom.SchematicRoom;
import evdator.io.contamx.PrjData;
import evdator.mv.gui.SelectionEditorPanel;

class AHSTest
{
    @TempDir
    Path dir;

    private static SchematicRoom[] twoRooms(EvdatorData md) throws Exception
    {
        SchematicRoom[] rooms = new SchematicRoom[2];
        TestApp.onEdt(() -> {
            rooms[0] = SchematicsComps.addRoom(md, md.floors.getSortedFloors().get(0), "A", 0, 0, 5, 4);
            rooms[1] = SchematicsComps.addRoom(md, md.floors.getSortedFloors().get(0), "B", 5, 0, 10, 4);
        });
        return rooms;
    }

    /** Places a supply point in the first room and a return point in the second with the AHS tool. */
    private static List<AHSPoint> placePoints(EvdatorApp app) throws Exception
    {
        NewAHSPoint tool = app.getComponents(NewAHSPoint.class).get(0);
        TestApp.onEdt(() -> tool.getBuilder().set(AHSPoint.TYPES, AHSPoint.Types.SUPPLY));
        TestApp.clickInView(tool, new Point3d(2.5, 2, 0));
        TestApp.onEdt(() -> TestApp.toolButton(tool).doClick());
        TestApp.onEdt(() -> tool.getBuilder().set(AHSPoint.TYPES, AHSPoint.Types.RETURN));
        TestApp.clickInView(tool, new Point3d(7.5, 2, 0));
        return List.copyOf(((AHSRoot) app.getData().getComponentData(AHSFeature.GUID)).flatten(AHSPoint.class));
    }

    @Test
    void toolPlacesNumberedPointsInRoomsAndNumbersStartAgainInANewModel() throws Exception
    {
        EvdatorApp app = TestApp.fresh();
        SchematicRoom[] rooms = twoRooms(app.getData());
        List<AHSPoint> points = placePoints(app);
        assertEquals(List.of("Supply 1", "Return 1"), points.stream().map(AHSPoint::getName).toList());
        assertSame(rooms[0], points.get(0).get(AHSPoint.ROOM));
        assertSame(rooms[1], points.get(1).get(AHSPoint.ROOM));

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
        TestApp.onEdt(() -> SelectionEditorPanel.setPropRecursive("Design Flow Rate", AHSPoint.DESIGN_FLOW_RATE, points,
            new UnitDouble(0.25, SI.KILOGRAM.divide(SI.SECOND))));
        PrjData p = TestApp.prjData(app);
        assertEquals(1, p.nahs);
        PrjData.AHS ahs = p.ahsList.get(0);
        PrjData.AirFlowPath supply = p.airFlowPathList.get(0), ret = p.airFlowPathList.get(1);
        assertEquals(List.of(ahs.zoneS, p.findZone(rooms[0]).nr, 0.25), List.of(supply.pzn, supply.pzm, supply.Fahs));
        assertEquals(List.of(p.findZone(rooms[1]).nr, ahs.zoneR, 0.25), List.of(ret.pzn, ret.pzm, ret.Fahs));
        TestApp.click("Edit", "Undo");
        assertEquals(0.0, points.get(0).get(AHSPoint.DESIGN_FLOW_RATE).getValue());
    }

    @Test
    void savedModelOpensWithItsRoomsAndPointsLinked() throws Exception
    {
        EvdatorApp app = TestApp.fresh();
        twoRooms(app.getData());
        placePoints(app);
        File file = dir.resolve("model.evd").toFile();
        TestApp.onEdt(() -> app.saveFile(file));
        TestApp.fresh();
        TestApp.onEdt(() -> app.openFile(file));
        AHSPoint supply = ((AHSRoot) app.getData().getComponentData(AHSFeature.GUID)).flatten(AHSPoint.class).iterator().next();
        SchematicRoom room = app.getData().floors.flattenRooms(SchematicRoom.class, null).iterator().next();
        assertEquals("Supply 1", supply.getName());
        assertSame(room, supply.get(AHSPoint.ROOM));
        assertEquals(List.of(supply), List.copyOf(room.getConnections(AHSPoint.class)));
    }
}
