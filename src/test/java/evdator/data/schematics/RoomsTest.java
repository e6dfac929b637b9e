/*
 * Drives the running program through its Model and Edit menus and checks the floors and rooms that
 * result in the model data, the scene, the design tree and the project data. Each test begins with
 * TestApp.fresh, which clicks File > New on the one shared program, so each starts from a new
 * model. A menu item that opens a modal dialog blocks the click until that dialog closes, so the
 * watcher that answers the dialog is always started before the click.
 */
package evdator.data.schematics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

import evdator.EvdatorApp;
import evdator.TestApp;
import evdator.data.EvdatorData;
import evdator.data.schematics.geom.SchematicRoom;
import evdator.feature.comps.ISceneItem;
import evdator.gui.DesignTree;
import evdator.io.contamx.PrjData;

class RoomsTest
{
    @Test
    void newModelHasOneFloorAndTheModelMenuAddsFloorsAndRoomsToTreeAndView() throws Exception
    {
        EvdatorApp app = TestApp.fresh();
        EvdatorData md = app.getData();
        // A new model holds exactly one floor.
        assertEquals(1, md.floors.getSortedFloors().size());
        // The answer thread must be running before the click, since the click waits on the event
        // thread until the option pane is closed; OK takes the dialog's entries as offered.
        Future<String> asked = TestApp.answerNextDialog(JOptionPane.OK_OPTION);
        TestApp.click("Model", "Add Floor...");
        // The timeout turns a dialog that never shows into a TimeoutException instead of a hung
        // test.
        asked.get(5, TimeUnit.SECONDS);
        asked = TestApp.answerNextDialog(JOptionPane.OK_OPTION);
        TestApp.click("Model", "Add Room...");
        asked.get(5, TimeUnit.SECONDS);
        // The first floor is at 0 and the added one at 3, in sorted order.
        assertEquals(List.of(0.0, 3.0), md.floors.getSortedFloors().stream().map(f -> f.getWorkingZ().getValue()).toList());
        SchematicRoom room = md.floors.flattenRooms(SchematicRoom.class, null).iterator().next();
        assertEquals(60.0, room.getVolume(), 1e-9);
        List<Object> shown = new ArrayList<>();
        // The room must be among the objects some ISceneItem component hands to the scene.
        app.getComponents(ISceneItem.class).forEach(i -> shown.addAll(i.getSceneObjects(md)));
        assertTrue(shown.contains(room));
        // The always-true test returns the first DesignTree in the frame; the depth-first walk
        // then looks for a node holding this very room (identity, not equals).
        DefaultMutableTreeNode top = (DefaultMutableTreeNode) TestApp.find(app.getMainFrame(), DesignTree.class, t -> true).getModel().getRoot();
        assertTrue(Collections.list(top.depthFirstEnumeration()).stream().anyMatch(n -> ((DefaultMutableTreeNode) n).getUserObject() == room));
        // One Undo is enough to leave the model with no rooms.
        TestApp.click("Edit", "Undo");
        assertEquals(List.of(), md.floors.flattenRooms(SchematicRoom.class, null));
    }

    @Test
    void aBlankFloorOrRoomNameIsRefused() throws Exception
    {
        EvdatorApp app = TestApp.fresh();
        EvdatorData md = app.getData();
        for (String item : List.of("Add Floor...", "Add Room..."))
        {
            // The dialog title is the menu text without its dots; a single space is typed and OK
            // set, so the name is blank after trimming.
            TestApp.whenShown(item.replace("...", ""), w -> {
                TestApp.find(w, JTextField.class, f -> true).setText(" ");
                TestApp.find(w, JOptionPane.class, p -> true).setValue(JOptionPane.OK_OPTION);
            });
            List<Object> said = new ArrayList<>();
            // The refusal is watched from before the click as well; its message is recorded and
            // the pane closed.
            var refused = TestApp.whenShown("Invalid Entry", w -> {
                JOptionPane pane = TestApp.find(w, JOptionPane.class, p -> true);
                said.add(pane.getMessage());
                pane.setValue(JOptionPane.OK_OPTION);
            });
            TestApp.click("Model", item);
            refused.get(5, TimeUnit.SECONDS);
            // The list is new on each pass, so exactly one refusal must come for each menu item.
            assertEquals(List.of("Name must not be blank."), said);
        }
        // Neither blank entry added anything: still one floor and no rooms.
        assertEquals(1, md.floors.getSortedFloors().size());
        assertEquals(List.of(), md.floors.flattenRooms(SchematicRoom.class, null));
    }

    @Test
    void floorsAndRoomsBecomeLevelsAndZones() throws Exception
    {
        EvdatorApp app = TestApp.fresh();
        EvdatorData md = app.getData();
        SchematicRoom[] rooms = new SchematicRoom[2];
        // Model changes are made on the event thread; the array carries the rooms out of the
        // lambda.
        TestApp.onEdt(() -> {
            rooms[0] = SchematicsComps.addRoom(md, md.floors.getSortedFloors().get(0), "Low", 0, 0, 5, 4);
            // The expected volume of 10 below equals the 2 by 2 footprint times the 2.5 passed to
            // addFloor.
            rooms[1] = SchematicsComps.addRoom(md, SchematicsComps.addFloor(md, "Upper", 3, 2.5), "High", 0, 0, 2, 2);
        });
        PrjData p = TestApp.prjData(app);
        assertEquals(2, p.nlev);
        assertEquals(List.of(0.0, 3.0), p.levelList.stream().map(l -> l.refHt).toList());
        assertEquals(2, p.zoneList.stream().filter(z -> z.refObj instanceof SchematicRoom).count());
        // findZone maps a room to its zone; pl counts levels from 1, so level 2 is list index 1,
        // the Upper floor.
        PrjData.Zone high = p.findZone(rooms[1]);
        assertEquals(2, high.pl);
        assertEquals(10.0, high.vol, 1e-9);
        assertSame(md.floors.getSortedFloors().get(1), p.levelList.get(high.pl - 1).refObj);
    }
}
