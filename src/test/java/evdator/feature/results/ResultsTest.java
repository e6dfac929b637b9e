/*
 * Tests simulation results end to end through a running app. Each test builds the same two-room
 * model with model(), starts runs from the File menu through run(), and checks what follows: run
 * nodes under the results component data, files written beside the saved model, HTML pages in the
 * temp folder, the Path Data tab filters, the ribbon and the model check. run() sees a run finish
 * only by polling the results tree until its count of simulation roots changes, and returns the
 * roots added since its call.
 */
package evdator.feature.results;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.vecmath.Point3d;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;

import thunderheadeng.gui.ValueField;
import thunderheadeng.units.UnitDouble;

import evdator.EvdatorApp;
import evdator.TestApp;
import evdator.actions.AddObject;
import evdator.actions.UIHook;
import evdator.data.EvdatorData;
import evdator.data.RestorableProperties;
import evdator.data.schematics.SchematicsComps;
import evdator.data.schematics.SimError;
import evdator.feature.comps.ClickContext;
import evdator.feature.comps.IDefaultAction;
import evdator.feature.flowpaths.FlowPath;
import evdator.feature.flowpaths.FlowPathRoot;
import evdator.feature.flowpaths.FlowPathsFeature;
import evdator.feature.flowpaths.NewFlowPath1Pt;
import evdator.feature.weather.WeatherFeature;
import evdator.feature.weather.WeatherProps;
import evdator.gui.MerlinUDF;
import evdator.mv.gui.SelectionEditorPanel;

class ResultsTest
{
    @TempDir
    Path dir;

    private static DataNode.ResultsRoot results(EvdatorData md) { return (DataNode.ResultsRoot) md.getComponentData(ResultsDataComp.GUID); }

    /**
     * A frozen copy in tree order, so a list taken before a run keeps its size while the tree
     * grows.
     */
    private static List<DataNode.SimulationRoot> runs(EvdatorData md) { return List.copyOf(results(md).flatten(DataNode.SimulationRoot.class)); }

    /** Two rooms, an interior path and an exterior one with 5 Pa of wind pressure, two wind directions; saved. */
    private EvdatorApp model() throws Exception
    {
        EvdatorApp app = TestApp.fresh();
        EvdatorData md = app.getData();
        TestApp.onEdt(() -> {
            // The rooms meet at x = 5, so the first click below lands on their shared wall and the
            // second, at y = 4, on an outer wall of room A.
            SchematicsComps.addRoom(md, md.floors.getSortedFloors().get(0), "A", 0, 0, 5, 4);
            SchematicsComps.addRoom(md, md.floors.getSortedFloors().get(0), "B", 5, 0, 10, 4);
        });
        NewFlowPath1Pt tool = app.getComponents(NewFlowPath1Pt.class).get(0);
        TestApp.clickInView(tool, new Point3d(5, 2, 1.5));
        TestApp.clickInView(tool, new Point3d(2.5, 4, 1.2));
        // The exterior path is the second one made, so it is index 1 of the flattened path list.
        FlowPath ext = paths(md).get(1);
        TestApp.onEdt(() -> {
            // Only the exterior path gets 5 Pa, later read back as its leaf's dP; the two wind
            // directions make two scenarios, so each Run Simulation adds two runs.
            SelectionEditorPanel.setPropRecursive("Wind", FlowPath.WIND_PRESSURE, List.of(ext), new UnitDouble(5, SI.PASCAL));
            ((RestorableProperties) md.getComponentData(WeatherFeature.GUID)).set(WeatherProps.windDirection,
                List.of(new UnitDouble(0, NonSI.DEGREE_ANGLE), new UnitDouble(90, NonSI.DEGREE_ANGLE)));
            // Saved so that the run outputs the tests look for land in dir beside house.evd.
            app.saveFile(dir.resolve("house.evd").toFile());
        });
        return app;
    }

    private static List<FlowPath> paths(EvdatorData md)
    {
        return List.copyOf(((FlowPathRoot) md.getComponentData(FlowPathsFeature.GUID)).flatten(FlowPath.class));
    }

    /** File > Run Simulation; the runs it added, once they are loaded. */
    private static List<DataNode.SimulationRoot> run(EvdatorApp app) throws Exception
    {
        // The count before the click marks where this call's roots start, e.g. 2 before and 4
        // after returns roots 2 and 3.
        int before = runs(app.getData()).size();
        // An array, so the lambda run on the event thread can write the count.
        int[] now = { before };
        TestApp.click("File", "Run Simulation");
        // Rechecks every 100 ms until the count differs or 60 s pass; on timeout an empty list is
        // returned.
        for (long end = System.currentTimeMillis() + 60000; now[0] == before && System.currentTimeMillis() < end; Thread.sleep(100))
            TestApp.onEdt(() -> now[0] = runs(app.getData()).size());
        List<DataNode.SimulationRoot> all = runs(app.getData());
        return all.subList(before, all.size());
    }

    private static UIHook showResults(EvdatorApp app)
    {
        // The first double-click action named Show Results among all IDefaultAction components;
        // get() throws if there is none.
        return app.getComponents(IDefaultAction.class).stream().flatMap(a -> a.getDoubleClickActions().stream())
            .filter(h -> h.getName().equals("Show Results")).findFirst().get();
    }

    @Test
    void runWritesAProjectPerScenarioAndLoadsItsResultsWhichSaveAndOpen() throws Exception
    {
        EvdatorApp app = model();
        EvdatorData md = app.getData();
        // Two runs, one per wind direction, numbered from 1 in the output file names.
        List<DataNode.SimulationRoot> sims = run(app);
        assertEquals(2, sims.size());
        assertTrue(Files.exists(dir.resolve("house-1.prj")) && Files.exists(dir.resolve("house-2.sqlite3")));
        // Matched to the exterior path by identity; a just-loaded leaf carries the 5 Pa and is not
        // stale, and the full check finds nothing.
        DataNode.VisLeaf ext = sims.get(0).flatten(DataNode.VisLeaf.class).stream().filter(l -> l.getCorrespondingFlowpath() == paths(md).get(1)).findAny().get();
        assertEquals(5.0, ext.getDifferentialPressure().getValue(SI.PASCAL), 1e-6);
        assertFalse(ext.isStale());
        assertEquals(List.of(), app.checkModel(true));

        // Row count of the merged link-path table before saving, to compare after reopening.
        int rows = results(md).linkPathData.getData().data.length;
        File file = dir.resolve("house.evd").toFile();
        TestApp.onEdt(() -> app.saveFile(file));
        // md, captured before New and Open, is still read after them, so these checks need the app
        // to clear and refill that same data object.
        TestApp.click("File", "New");
        assertEquals(List.of(), runs(md));
        TestApp.onEdt(() -> app.openFile(file));
        assertEquals(2, runs(md).size());
        assertEquals(rows, results(md).linkPathData.getData().data.length);
    }

    @Test
    void aCriticalModelErrorStopsTheRunAndIsListedOnce() throws Exception
    {
        EvdatorApp app = model();
        EvdatorData md = app.getData();
        // Shares the first path's flow element but joins no zones, so the model check must stop
        // the run.
        FlowPath loose = new FlowPath("Loose", paths(md).get(0).getFlowElement());
        TestApp.onEdt(() -> AddObject.add(md, (FlowPathRoot) md.getComponentData(FlowPathsFeature.GUID), -1, loose));
        List<Object> problems = new ArrayList<>();
        // Registered before the menu click; reads column 1 of each row of the check table, then
        // closes the pane with OK.
        var shown = TestApp.whenShown("Model Check", w -> {
            JTable table = TestApp.find(w, JTable.class, t -> true);
            for (int i = 0; i < table.getRowCount(); i++)
                problems.add(table.getValueAt(i, 1));
            TestApp.find(w, JOptionPane.class, p -> true).setValue(JOptionPane.OK_OPTION);
        });
        TestApp.click("File", "Run Simulation");
        shown.get(10, TimeUnit.SECONDS);
        // One message, and no house-1.prj because the run stopped before writing any project.
        assertEquals(List.of("Loose is not connected to any zones."), problems);
        assertFalse(Files.exists(dir.resolve("house-1.prj")));
    }

    @Test
    void mergedTablesAndResultFilesBecomeHtmlPages() throws Exception
    {
        EvdatorApp app = model();
        run(app);
        // The merged link-path page must carry the dP header in Pa and a row for Flow Path 2.
        String page = newPage(() -> TestApp.click("Results", "Show Link-Path Flows"));
        assertTrue(page.contains("dP (Pa)") && page.contains("Flow Path 2"), page);
        // Selecting an LFR text node of the first run lets the first enabled double-click action
        // open it as a page containing PathNumber.
        DataNode lfr = runs(app.getData()).get(0).flatten(DataNode.TextData.class).stream().filter(n -> n.getName().contains("LFR")).findAny().get();
        TestApp.onEdt(() -> app.getData().selection.set(lfr));
        assertTrue(newPage(() -> TestApp.onEdt(() -> app.getComponents(IDefaultAction.class).stream()
            .flatMap(a -> a.getDoubleClickActions().stream()).filter(UIHook::isEnabled).findFirst().get().actionPerformed(null)))
            .contains("PathNumber"));
    }

    /** The text of the one page that the step wrote to the temp folder. */
    private static String newPage(TestApp.Step step) throws Exception
    {
        // Pages are known only by file name, so the set difference below ignores pages already in
        // the temp folder; exactly one must be new.
        Set<Path> before = pages();
        // Where the desktop has no browser, a message says the page could not be opened.
        Future<String> failure = TestApp.answerNextDialog(JOptionPane.OK_OPTION);
        step.run();
        // Cancelled so that an unused answer can't close a later dialog.
        failure.cancel(true);
        Set<Path> written = pages();
        written.removeAll(before);
        assertEquals(1, written.size(), written.toString());
        return Files.readString(written.iterator().next());
    }

    private static Set<Path> pages() throws Exception
    {
        try (Stream<Path> files = Files.list(Path.of(System.getProperty("java.io.tmpdir"))))
        {
            // matches() must fit the whole name, so any name starting with evdator and ending in
            // .html counts.
            return files.filter(p -> p.getFileName().toString().matches("evdator.*\\.html")).collect(Collectors.toSet());
        }
    }

    @Test
    void showResultsShowsOneRunAndADoubleClickTogglesALeafWithUndo() throws Exception
    {
        EvdatorApp app = model();
        EvdatorData md = app.getData();
        List<DataNode.SimulationRoot> sims = run(app);
        // Showing the second run makes all its leaves visible and hides all of the first run's.
        TestApp.onEdt(() -> md.selection.set(sims.get(1)));
        TestApp.onEdt(() -> showResults(app).actionPerformed(null));
        assertTrue(sims.get(1).flatten(DataNode.VisLeaf.class).stream().allMatch(DataNode.VisLeaf::isVisible));
        assertTrue(sims.get(0).flatten(DataNode.VisLeaf.class).stream().noneMatch(DataNode.VisLeaf::isVisible));
        DataNode.VisLeaf leaf = sims.get(1).flatten(DataNode.VisLeaf.class).iterator().next();
        // A tree double-click with this leaf as the clicked item toggles it off; Edit > Undo
        // brings it back without making it stale.
        TestApp.onEdt(() -> leaf.onDoubleClick(new ClickContext(ClickContext.ContextType.TREE, app, md, null, null, List.of(leaf))));
        assertFalse(leaf.isVisible());
        TestApp.click("Edit", "Undo");
        assertTrue(leaf.isVisible());
        assertFalse(leaf.isStale());
    }

    /** The component of the class with the tool tip in the Path Data tab. */
    private static <T extends JComponent> T tabControl(EvdatorApp app, Class<T> cls, String tip)
    {
        // tip.equals(...) rather than the reverse, so components without a tool tip are skipped,
        // not failed on.
        return TestApp.find(TestApp.find(app.getMainFrame(), JTabbedPane.class, t -> true), cls, c -> tip.equals(c.getToolTipText()));
    }

    @Test
    void pathDataTabListsARowPerPathPerRunAndFiltersByNameDataSetNumbersAndSelection() throws Exception
    {
        EvdatorApp app = model();
        List<DataNode.SimulationRoot> sims = run(app);
        JTable table = TestApp.find(TestApp.find(app.getMainFrame(), JTabbedPane.class, t -> true), JTable.class, t -> true);
        // Two paths times two runs.
        assertEquals(4, table.getRowCount());
        // A name filter keeps one row per run; it is cleared before the next filter so the two
        // don't combine.
        TestApp.onEdt(() -> tabControl(app, JTextField.class, "Filter by Name or Tag").setText("Flow Path 2"));
        assertEquals(2, table.getRowCount());
        TestApp.onEdt(() -> tabControl(app, JTextField.class, "Filter by Name or Tag").setText(""));
        // A data set keeps only that run's two rows; null turns the filter off.
        TestApp.onEdt(() -> tabControl(app, JComboBox.class, "Filter by data set").setSelectedItem(sims.get(1)));
        assertEquals(2, table.getRowCount());
        assertTrue(table.getValueAt(0, 0).toString().contains(sims.get(1).getName()));
        TestApp.onEdt(() -> tabControl(app, JComboBox.class, "Filter by data set").setSelectedItem(null));

        // Ticks the dP filter at 1 and commits the field before OK so the typed value applies;
        // only Flow Path 2, the exterior path at 5 Pa, passes, once per run.
        var numbers = TestApp.whenShown("Edit Filters", w -> {
            TestApp.find(w, JCheckBox.class, c -> c.getText().equals("Filter by Differential Pressure:")).setSelected(true);
            ValueField<?> dP = TestApp.find(w, ValueField.class, f -> true);
            dP.setText("1");
            dP.commitEdit();
            TestApp.press(w, "OK");
        });
        TestApp.onEdt(() -> tabControl(app, JButton.class, "More Filters...").doClick());
        numbers.get(5, TimeUnit.SECONDS);
        assertEquals(List.of("Flow Path 2", "Flow Path 2"), List.of(table.getValueAt(0, 1), table.getValueAt(1, 1)));
        assertEquals(2, table.getRowCount());
        TestApp.onEdt(() -> tabControl(app, JButton.class, "Clear Filters").doClick());
        assertEquals(4, table.getRowCount());

        // The empty event-thread task lets updates queued by the selection run before the table is
        // read.
        TestApp.onEdt(() -> tabControl(app, JToggleButton.class, "Filter by Selection").doClick());
        TestApp.onEdt(() -> app.getData().selection.set(paths(app.getData()).get(0)));
        TestApp.onEdt(() -> { });
        assertEquals(List.of("Flow Path 1", "Flow Path 1"), List.of(table.getValueAt(0, 1), table.getValueAt(1, 1)));
        assertEquals(2, table.getRowCount());
        // The rows of a later run of the selected path show too; a path that no run knows has no leaves.
        run(app);
        TestApp.onEdt(() -> { });
        // Two more runs give the still-selected path four rows.
        assertEquals(4, table.getRowCount());
        // A new path on room B's outer wall is in no run, so its leaf set is empty.
        TestApp.clickInView(app.getComponents(NewFlowPath1Pt.class).get(0), new Point3d(7.5, 4, 1.2));
        assertEquals(Set.of(), results(app.getData()).getLeavesForFlowpath(paths(app.getData()).get(2)));
        TestApp.onEdt(() -> tabControl(app, JButton.class, "Clear Filters").doClick());
    }

    @Test
    void ribbonShowsALeafsValuesAndAModelEditMakesResultsStaleAndAFailedRunsLogIsAnError() throws Exception
    {
        EvdatorApp app = model();
        EvdatorData md = app.getData();
        DataNode.VisLeaf ext = run(app).get(0).flatten(DataNode.VisLeaf.class).stream()
            .filter(l -> l.getCorrespondingFlowpath() == paths(md).get(1)).findAny().get();
        TestApp.onEdt(() -> md.selection.set(ext));
        // Selecting the leaf fills the ribbon, whose field after the dP: label shows the 5 Pa.
        assertEquals(5.0, ((MerlinUDF) TestApp.fieldAfter(app.getMainFrame(), "dP:")).getValue().getValue(SI.PASCAL), 1e-6);
        // Changing the wind pressure to 7 Pa marks every leaf stale, not only the edited path's,
        // and the check then reports the results as a moderate problem.
        TestApp.onEdt(() -> SelectionEditorPanel.setPropRecursive("Wind", FlowPath.WIND_PRESSURE, List.of(paths(md).get(1)), new UnitDouble(7, SI.PASCAL)));
        assertTrue(results(md).flatten(DataNode.VisLeaf.class).stream().allMatch(DataNode.VisLeaf::isStale));
        assertTrue(app.checkModel(false).stream().anyMatch(e -> e.level == SimError.Level.MODERATE && e.type == SimError.Type.RESULTS));

        // With evdator.engine set to false the run is expected to fail and show a dialog, answered
        // OK; finally clears the property for later tests, and the failed run's log is then a
        // critical results error.
        System.setProperty("evdator.engine", "false");
        try
        {
            var shown = TestApp.answerNextDialog(javax.swing.JOptionPane.OK_OPTION);
            run(app);
            shown.get(10, TimeUnit.SECONDS);
        }
        finally { System.clearProperty("evdator.engine"); }
        assertTrue(app.checkModel(false).stream().anyMatch(e -> e.level == SimError.Level.CRITICAL && e.type == SimError.Type.RESULTS));
    }
}
