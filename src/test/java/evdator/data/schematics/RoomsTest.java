package evdator.data.schematics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.jupiter.api.Test;

import thunderheadeng.geometry.Ray3d;

import evdator.EvdatorApp;
import evdator.TestApp;
import evdator.data.EvdatorData;
import evdator.data.schematics.geom.SchematicRoom;
import evdator.feature.comps.ISceneItem;
import evdator.gui.DesignTree;
import evdator.io.contamx.PrjData;
import evdator.mv.tools.RoomLocFunc;

class RoomsTest
{
    @Test
    void newModelHasOneFloorAndTheModelMenuAddsFloorsAndRoomsToTreeAndView() throws Exception
    {
        EvdatorApp app = TestApp.fresh();
        EvdatorData md = app.getData();
        assertEquals(1, md.floors.getSortedFloors().size());
        Future<String> asked = TestApp.answerNextDialog(JOptionPane.OK_OPTION);
        TestApp.click("Model", "Add Floor...");
        asked.get(5, TimeUnit.SECONDS);
        asked = TestApp.answerNextDialog(JOptionPane.OK_OPTION);
        TestApp.click("Model", "Add Room...");
        asked.get(5, TimeUnit.SECONDS);
        assertEquals(List.of(0.0, 3.0), md.floors.getSortedFloors().stream().map(f -> f.getWorkingZ().getValue()).toList());
        SchematicRoom room = md.floors.flattenRooms(SchematicRoom.class, null).iterator().next();
        assertEquals(60.0, room.getVolume(), 1e-9);
        List<Object> shown = new ArrayList<>();
        app.getComponents(ISceneItem.class).forEach(i -> shown.addAll(i.getSceneObjects(md)));
        assertTrue(shown.contains(room));
        DefaultMutableTreeNode top = (DefaultMutableTreeNode) TestApp.find(app.getMainFrame(), DesignTree.class, t -> true).getModel().getRoot();
        assertTrue(Collections.list(top.depthFirstEnumeration()).stream().anyMatch(n -> ((DefaultMutableTreeNode) n).getUserObject() == room));
        TestApp.click("Edit", "Undo");
        assertEquals(List.of(), md.floors.flattenRooms(SchematicRoom.class, null));
    }

    @Test
    void pickRayThroughASharedWallFindsBothRooms() throws Exception
    {
        EvdatorApp app = TestApp.fresh();
        EvdatorData md = app.getData();
        Floor floor = md.floors.getSortedFloors().get(0);
        TestApp.onEdt(() -> {
            SchematicsComps.addRoom(md, floor, "A", 0, 0, 5, 4);
            SchematicsComps.addRoom(md, floor, "B", 5, 0, 10, 4);
        });
        Ray3d ray = new Ray3d(new Point3d(-1, 2, 1.5), new Vector3d(1, 0, 0), Double.POSITIVE_INFINITY);
        List<RoomLocFunc.Location> locs = RoomLocFunc.findLocations(md, ray, (room, comp) -> true);
        Set<String> firstTwo = locs.subList(0, 2).stream().map(l -> l.room.getName()).collect(Collectors.toSet());
        assertEquals(Set.of("A", "B"), firstTwo);
        assertTrue(locs.get(0).loc.epsilonEquals(locs.get(1).loc, 1e-9));
        assertTrue(locs.get(0).normal.dot(locs.get(1).normal) < 0);
    }

    @Test
    void pointsProjectOntoTheRoomFloor() throws Exception
    {
        EvdatorApp app = TestApp.fresh();
        EvdatorData md = app.getData();
        SchematicRoom[] room = new SchematicRoom[1];
        TestApp.onEdt(() -> {
            Floor upper = SchematicsComps.addFloor(md, "Upper", 3, 3);
            room[0] = SchematicsComps.addRoom(md, upper, "R", 0, 0, 4, 4);
        });
        assertEquals(new Point3d(1, 2, 3), room[0].getZProjectedLoc(new Point3d(1, 2, 4.5)));
        assertNull(room[0].getZProjectedLoc(new Point3d(5, 2, 4.5)));
    }

    @Test
    void floorsAndRoomsBecomeLevelsAndZones() throws Exception
    {
        EvdatorApp app = TestApp.fresh();
        EvdatorData md = app.getData();
        SchematicRoom[] rooms = new SchematicRoom[2];
        TestApp.onEdt(() -> {
            rooms[0] = SchematicsComps.addRoom(md, md.floors.getSortedFloors().get(0), "Low", 0, 0, 5, 4);
            rooms[1] = SchematicsComps.addRoom(md, SchematicsComps.addFloor(md, "Upper", 3, 2.5), "High", 0, 0, 2, 2);
        });
        PrjData p = TestApp.prjData(app);
        assertEquals(2, p.nlev);
        assertEquals(List.of(0.0, 3.0), p.levelList.stream().map(l -> l.refHt).toList());
        assertEquals(2, p.zoneList.stream().filter(z -> z.refObj instanceof SchematicRoom).count());
        PrjData.Zone high = p.findZone(rooms[1]);
        assertEquals(2, high.pl);
        assertEquals(10.0, high.vol, 1e-9);
        assertSame(md.floors.getSortedFloors().get(1), p.levelList.get(high.pl - 1).refObj);
    }
}
