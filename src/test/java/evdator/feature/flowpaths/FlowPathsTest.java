/*
 * Exercises flow paths between rooms: the one-point and two-point tools, tags, ribbon edits with
 * undo and redo, the flow elements manager, model checking, multipliers, the project data and some
 * view and menu commands. rooms builds three rooms, and onePointPaths clicks three points with the
 * one-point tool to make, in this order, an interior path on the wall between A and B, an exterior
 * path on A's outer wall and a floor path between C and A. Tests pick paths by index, so they rely
 * on that order, which is the order of the path root's flatten. Dialogs that menu items open are
 * answered by watchers started before the click.
 */
package evdator.feature.flowpaths;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3d;

import org.junit.jupiter.api.Test;

import thunderheadeng.gui.ValueField;
import thunderheadeng.util.Pair;

import evdator.EvdatorApp;
import evdator.TestApp;
import evdator.actions.AddObject;
import evdator.actions.Delete;
import evdator.data.EvdatorData;
import evdator.data.schematics.Floor;
import evdator.data.schematics.SchematicsComps;
import evdator.data.schematics.SimError;
import evdator.data.schematics.geom.ISchematicRoom;
import evdator.data.schematics.geom.SchematicRoom;
import evdator.feature.tags.Tag;
import evdator.feature.tags.TagsField;
import evdator.feature.windprofiles.WindProfile;
import evdator.feature.windprofiles.WindProfileRoot;
import evdator.io.contamx.PrjData;
import evdator.mv.ModelView;
import evdator.mv.gui.SelectionEditorPanel;

class FlowPathsTest
{
    /** Rooms A and B side by side on the first floor, C above A. */
    private static SchematicRoom[] rooms(EvdatorData md) throws Exception
    {
        // A spans x 0 to 5 and B x 5 to 10 on the first floor, both y 0 to 4; C repeats A's
        // outline on Floor 2, which is added at height 3.
        SchematicRoom[] r = new SchematicRoom[3];
        TestApp.onEdt(() -> {
            Floor f1 = md.floors.getSortedFloors().get(0), f2 = SchematicsComps.addFloor(md, "Floor 2", 3, 3);
            r[0] = SchematicsComps.addRoom(md, f1, "A", 0, 0, 5, 4);
            r[1] = SchematicsComps.addRoom(md, f1, "B", 5, 0, 10, 4);
            r[2] = SchematicsComps.addRoom(md, f2, "C", 0, 0, 5, 4);
        });
        return r;
    }

    private static List<FlowPath> paths(EvdatorApp app)
    {
        // The list is a copy in the root's flatten order, which the tests treat as creation order.
        return List.copyOf(((FlowPathRoot) app.getData().getComponentData(FlowPathsFeature.GUID)).flatten(FlowPath.class));
    }

    private static NewFlowPath1Pt tool(EvdatorApp app, boolean twoPoint)
    {
        // NewFlowPath2Pt is found among the NewFlowPath1Pt components, so the instanceof test
        // tells the two tools apart; get throws if no such tool exists.
        return app.getComponents(NewFlowPath1Pt.class).stream().filter(t -> (t instanceof NewFlowPath2Pt) == twoPoint).findFirst().get();
    }

    /** Makes an interior, an exterior and a floor path with the 1-point tool. */
    private static List<FlowPath> onePointPaths(EvdatorApp app) throws Exception
    {
        NewFlowPath1Pt t1 = tool(app, false);
        // (5, 2) lies on the shared A and B wall, (2.5, 4) on A's outer wall at y 4, and z 3 is
        // where Floor 2 begins, above A and below C.
        TestApp.clickInView(t1, new Point3d(5, 2, 1.5));
        TestApp.clickInView(t1, new Point3d(2.5, 4, 1.2));
        TestApp.clickInView(t1, new Point3d(2.5, 2, 3));
        return paths(app);
    }

    @Test
    void onePointToolMakesInteriorExteriorAndFloorPaths() throws Exception
    {
        EvdatorApp app = TestApp.fresh();
        SchematicRoom[] r = rooms(app.getData());
        List<FlowPath> fps = onePointPaths(app);
        assertEquals(3, fps.size());
        // The interior path joins A and B in either order, hence the set.
        assertEquals(Set.of(r[0], r[1]), Set.of(fps.get(0).getStartZone(), fps.get(0).getEndZone()));
        // The exterior path runs from A to the ambient zone in that order, since Pair equality is
        // ordered.
        assertEquals(new Pair<ISchematicRoom, ISchematicRoom>(r[0], FlowPath.AMBIENT_ZONE), fps.get(1).getZones());
        assertTrue(fps.get(2).isFloorPath());
        // The floor path's zones come upper room first: C, then A.
        assertEquals(new Pair<ISchematicRoom, ISchematicRoom>(r[2], r[0]), fps.get(2).getZones());
        // checkModel finds no errors for these three paths.
        assertEquals(List.of(), app.checkModel(true));
    }

    @Test
    void aTagAddedToAPathOrItsCopyStaysOnThatOne() throws Exception
    {
        EvdatorApp app = TestApp.fresh();
        rooms(app.getData());
        List<FlowPath> fps = onePointPaths(app);
        // The clone is taken before any tag is added; tagging the copy must leave the original
        // without that tag, and tagging the original must leave the other two paths untouched.
        FlowPath copy = fps.get(0).clone();
        TestApp.onEdt(() -> {
            fps.get(0).addTag(new Tag("north"));
            copy.addTag(new Tag("copy"));
        });
        assertEquals(List.of(true, false, false), fps.stream().map(fp -> fp.hasTag("north")).toList());
        assertFalse(fps.get(0).hasTag("copy"));
    }

    @Test
    void twoPointToolTakesStartAndEndSeparately() throws Exception
    {
        EvdatorApp app = TestApp.fresh();
        SchematicRoom[] r = rooms(app.getData());
        NewFlowPath1Pt t2 = tool(app, true);
        // The first click of the two-point tool only records a start and makes no path; the
        // second, inside B, ends it.
        TestApp.clickInView(t2, new Point3d(2.5, 4, 1.5));
        assertEquals(List.of(), paths(app));
        TestApp.clickInView(t2, new Point3d(7.5, 4, 1.5));
        FlowPath fp = paths(app).get(0);
        assertEquals(new Pair<ISchematicRoom, ISchematicRoom>(r[0], r[1]), fp.getZones());
    }

    /** The selection ribbon (not a tab). */
    private static SelectionEditorPanel ribbon(EvdatorApp app)
    {
        // The first SelectionEditorPanel with no tabbed pane above it is taken as the ribbon.
        return TestApp.find(app.getMainFrame(), SelectionEditorPanel.class, p -> SwingUtilities.getAncestorOfClass(JTabbedPane.class, p) == null);
    }

    private static <T> T inRibbon(EvdatorApp app, Class<T> cls, Predicate<T> test) { return TestApp.find(ribbon(app), cls, test); }

    @Test
    void ribbonEditsUndoItsZoneButtonSelectsTheRoomAndDeletingAnElementOrProfileUpdatesItsPaths() throws Exception
    {
        EvdatorApp app = TestApp.fresh();
        EvdatorData md = app.getData();
        SchematicRoom[] r = rooms(md);
        FlowPath ext = onePointPaths(app).get(1);
        FlowElementRoot elements = FlowElementData.getRoot(md);
        // A new model holds one element for each Default value.
        assertEquals(FlowElementRoot.Default.values().length, elements.flatten(FlowElement.class).size());
        FlowElement before = ext.getFlowElement(), other = elements.getDefault(Set.of(before));
        WindProfile wp = new WindProfile("gusty");
        // The profile is added at index -1 to the root found under the key WindProfile.data.
        TestApp.onEdt(() -> AddObject.add(md, (WindProfileRoot) md.getComponentData("WindProfile.data"), -1, wp));
        TestApp.onEdt(() -> md.selection.set(ext));
        // The element combo is found by its current selection being the path's element.
        TestApp.onEdt(() -> inRibbon(app, JComboBox.class, c -> c.getSelectedItem() == before).setSelectedItem(other));
        // Choosing Variable switches off constant wind pressure, as the check below confirms.
        TestApp.onEdt(() -> inRibbon(app, JRadioButton.class, b -> b.getText().equals("Variable:")).doClick());
        // The profile combo is the one whose model holds the new profile.
        TestApp.onEdt(() -> inRibbon(app, JComboBox.class, c -> ((DefaultComboBoxModel<?>) c.getModel()).getIndexOf(wp) >= 0).setSelectedItem(wp));
        // The empty step lets events queued by these edits run before sizes are read.
        TestApp.onEdt(() -> { });
        // Neither the tags field nor the profile combo may be narrower than it wants, and the
        // ribbon's parent must be tall enough for the whole ribbon.
        for (Component c : List.of(inRibbon(app, TagsField.class, f -> true), inRibbon(app, JComboBox.class, c -> c.getSelectedItem() == wp)))
            assertTrue(c.getWidth() >= c.getPreferredSize().width, c.getWidth() + " < " + c.getPreferredSize().width);
        assertTrue(ribbon(app).getParent().getHeight() >= ribbon(app).getPreferredSize().height);
        assertEquals(List.of(other, false, wp), List.of(ext.getFlowElement(), ext.get(FlowPath.CONSTANT_WIND_PRESSURE), ext.get(FlowPath.WIND_PROFILE)));
        // Three undos, one for each ribbon edit, bring the element back; three redos then restore
        // all three edits.
        TestApp.click("Edit", "Undo");
        TestApp.click("Edit", "Undo");
        TestApp.click("Edit", "Undo");
        assertSame(before, ext.getFlowElement());
        TestApp.click("Edit", "Redo");
        TestApp.click("Edit", "Redo");
        TestApp.click("Edit", "Redo");
        // The zone button is matched by the room name A between markup characters; clicking it
        // selects room A alone.
        TestApp.onEdt(() -> inRibbon(app, JButton.class, b -> b.getText().contains(">A<")).doClick());
        assertEquals(Set.of(r[0]), md.selection.getSelected(Object.class));
        // Deleting the profile and the element together makes the path fall back to constant
        // pressure and to another element that is still in the root.
        TestApp.onEdt(() -> Delete.uiDelete(app, md, Set.of(wp, other), false));
        assertTrue(ext.get(FlowPath.CONSTANT_WIND_PRESSURE));
        assertNotSame(other, ext.getFlowElement());
        assertTrue(elements.containsDeep(ext.getFlowElement()));
    }

    @Test
    void elementsManagerMakesAndEditsAnElementThatReachesTheProject() throws Exception
    {
        EvdatorApp app = TestApp.fresh();
        // Started before the click because the manager dialog is modal; it makes a new element
        // named Vent with flow exponent 0.5, commits the exponent and closes with OK.
        var manager = TestApp.whenShown("Flow Elements", w -> {
            TestApp.press(w, "New");
            ((JTextField) TestApp.fieldAfter(w, "Name:")).setText("Vent");
            ValueField<?> exponent = (ValueField<?>) TestApp.fieldAfter(w, "Flow Exponent:");
            exponent.setText("0.5");
            exponent.commitEdit();
            TestApp.press(w, "OK");
        });
        TestApp.click("Model", "Flow Elements...");
        // A longer timeout, as the watcher does several steps before completing.
        manager.get(10, TimeUnit.SECONDS);
        PrjData p = TestApp.prjData(app);
        // The element is found by name in the project; its leak area record, keyed by its number,
        // must carry the exponent.
        PrjData.AirFlowElem vent = p.airFlowList.stream().filter(e -> e.name.equals("Vent")).findAny().get();
        assertEquals(0.5, p.plrLeakAreaMap.get(vent.nr).expt);
    }

    @Test
    void modelCheckFindsUnconnectedConflictingAndNonParallelPaths() throws Exception
    {
        EvdatorApp app = TestApp.fresh();
        EvdatorData md = app.getData();
        rooms(md);
        onePointPaths(app);
        NewFlowPath1Pt t2 = tool(app, true);
        // These extra paths and the one with no rooms give the checker something to report; the
        // checks only ask that each kind of error appears somewhere in the list.
        TestApp.clickInView(t2, new Point3d(2.5, 4, 1.5));
        TestApp.clickInView(t2, new Point3d(5, 2, 1.5));
        TestApp.clickInView(tool(app, false), new Point3d(5, 1, 1));
        // This path is made directly and never placed, so it joins no rooms; a critical error must
        // name exactly it.
        FlowPath loose = new FlowPath("loose", FlowElementData.getRoot(md).getDefault(Set.of()));
        TestApp.onEdt(() -> AddObject.add(md, (FlowPathRoot) md.getComponentData(FlowPathsFeature.GUID), -1, loose));
        List<SimError> errors = app.checkModel(true);
        assertTrue(errors.stream().anyMatch(e -> e.level == SimError.Level.CRITICAL && e.objs.equals(List.of(loose))));
        assertTrue(errors.stream().anyMatch(e -> e.level == SimError.Level.MODERATE && e.error.contains("conflicts")));
        assertTrue(errors.stream().anyMatch(e -> e.level == SimError.Level.MODERATE && e.error.contains("non-parallel")));
    }

    @Test
    void multiplierFollowsTheElementsLeakageType() throws Exception
    {
        EvdatorApp app = TestApp.fresh();
        rooms(app.getData());
        FlowPath interior = onePointPaths(app).get(0);
        FlowElementRoot elements = FlowElementData.getRoot(app.getData());
        for (FlowElementRoot.Default d : List.of(FlowElementRoot.Default.AREA_ITEM, FlowElementRoot.Default.AREA_LENGTH, FlowElementRoot.Default.AREA_AREA))
        {
            // The element of each default type is given to the interior path, and turning off the
            // multiplier override makes the path take its multiplier from that element.
            FlowElement e = elements.flatten(FlowElement.class).stream().filter(x -> x.get(FlowElement.DEFAULT_TYPE) == d).findFirst().get();
            TestApp.onEdt(() -> {
                SelectionEditorPanel.setPropRecursive("Element", FlowPath.FLOW_ELEMENT, List.of(interior), e);
                SelectionEditorPanel.setPropRecursive("Multiplier", FlowPath.OVERWRITE_MULTIPLIER, List.of(interior), false);
            });
            // Expected multipliers are 1 for AREA_ITEM, 14 for AREA_LENGTH and 12 for AREA_AREA;
            // the failure message names the type.
            double expected = d == FlowElementRoot.Default.AREA_ITEM ? 1 : d == FlowElementRoot.Default.AREA_LENGTH ? 14 : 12;
            assertEquals(expected, interior.getMultiplier().getValue(), 1e-9, d.name());
        }
    }

    @Test
    void projectHoldsElementsThenPathsWithTheirZones() throws Exception
    {
        EvdatorApp app = TestApp.fresh();
        SchematicRoom[] r = rooms(app.getData());
        List<FlowPath> fps = onePointPaths(app);
        PrjData p = TestApp.prjData(app);
        // The project path is found by its reference to the exterior path; its zones are A's zone
        // number and -1 for the outside, in either field.
        PrjData.AirFlowPath ext = p.airFlowPathList.stream().filter(a -> a.refObj == fps.get(1)).findAny().get();
        assertEquals(Set.of(p.findZone(r[0]).nr, -1), Set.of(ext.pzn, ext.pzm));
        assertEquals(p.findAirFlowElem(fps.get(1).getFlowElement()).nr, ext.pe);
        // pe holds the element's project number and pld the number of A's level.
        assertEquals(p.findLevel(r[0].getLevel()).nr, ext.pld);
        PrjData.AirFlowPath floor = p.airFlowPathList.stream().filter(a -> a.refObj == fps.get(2)).findAny().get();
        // The floor path links the zone numbers of C and A, in either field.
        assertEquals(Set.of(p.findZone(r[2]).nr, p.findZone(r[0]).nr), Set.of(floor.pzn, floor.pzm));
    }

    @Test
    void viewDrawsPathsWithTheLeakageHighlightFindShaftsSelectsStackedRoomsAndDebugInfoListsEachPath() throws Exception
    {
        EvdatorApp app = TestApp.fresh();
        SchematicRoom[] r = rooms(app.getData());
        FlowPath ext = onePointPaths(app).get(1);
        ModelView view = TestApp.find(app.getMainFrame(), ModelView.class, v -> true);
        // The count of primitives of kind 1 in the path's flattened geometry serves as the
        // baseline; turning on the leakage highlight must add some, and the second click switches
        // it back off.
        int plain = ext.getDisplayGeom(view.getDispProps()).geom.flatten().getLocalGeom().getNumPrims(1);
        TestApp.click("Model", "Show Flow Path Leakage Areas");
        assertTrue(ext.getDisplayGeom(view.getDispProps()).geom.flatten().getLocalGeom().getNumPrims(1) > plain);
        TestApp.click("Model", "Show Flow Path Leakage Areas");

        // Find Shafts ends with an option pane, answered OK; the selection then holds the stacked
        // rooms A and C but not B.
        var shown = TestApp.answerNextDialog(JOptionPane.OK_OPTION);
        TestApp.click("Model", "Find Shafts");
        shown.get(5, TimeUnit.SECONDS);
        assertEquals(Set.of(r[0], r[2]), app.getData().selection.getSelected(Object.class));
        assertFalse(app.getData().selection.getSelected(Object.class).contains(r[1]));

        // The selection is cleared before the debug info is asked for.
        TestApp.onEdt(() -> app.getData().selection.clear());
        String[] info = new String[1];
        var debug = TestApp.whenShown("Flow Path Debug Info", w -> {
            info[0] = TestApp.find(w, JTextArea.class, t -> true).getText();
            TestApp.find(w, JOptionPane.class, o -> true).setValue(JOptionPane.OK_OPTION);
        });
        TestApp.click("Help", "Flow Path Debug Info");
        debug.get(5, TimeUnit.SECONDS);
        // Each path must have a line with its name, its element and an opening bracket, and one
        // naming its start and end zones.
        for (FlowPath fp : paths(app))
            assertTrue(info[0].contains(fp.getName() + ": " + fp.getFlowElement() + " (") && info[0].contains("zones " + fp.getStartZone()
                + " / " + fp.getEndZone()), info[0]);
    }
}
