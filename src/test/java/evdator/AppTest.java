/*
 * Runs the application through its own menus, as a user would. Each test starts from
 * TestApp.fresh, makes changes on the event thread through TestApp.onEdt, clicks menu items by
 * their titles, and then checks the model, the selection or the dialog that appeared.
 */
package evdator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.JOptionPane;
import javax.swing.JToolBar;

import org.junit.jupiter.api.Test;

import thunderheadeng.util.GroupedSequence;

import evdator.actions.AddObject;
import evdator.data.EvdatorData;
import evdator.data.schematics.SimError;
import evdator.feature.ahs.AHSPoint;
import evdator.feature.ahs.AHSRoot;
import evdator.feature.comps.IDataModel;
import evdator.feature.comps.ITool;
import evdator.feature.windprofiles.WindProfile;
import evdator.feature.windprofiles.WindProfileRoot;

class AppTest
{
    @Test
    void startShowsMenusToolbarTreeRootsAndView() throws Exception
    {
        EvdatorApp app = TestApp.fresh();
        List<String> menus = new ArrayList<>();
        for (int i = 0; i < app.getMainFrame().getJMenuBar().getMenuCount(); i++)
            menus.add(app.getMainFrame().getJMenuBar().getMenu(i).getText());
        // The menu bar must hold exactly these five menus in this order; adding or renaming a menu
        // breaks the test.
        assertEquals(List.of("File", "Edit", "Model", "Results", "Help"), menus);
        JToolBar bar = (JToolBar) ((BorderLayout) app.getMainFrame().getContentPane().getLayout()).getLayoutComponent(BorderLayout.NORTH);
        // The toolbar in the north slot of the content pane must have one component per ITool, so
        // any separator or extra button there changes the count.
        assertEquals(app.getComponents(ITool.class).size(), bar.getComponentCount());
        GroupedSequence roots = new GroupedSequence("roots");
        // Every data model adds its roots into one grouped sequence, which must then include the
        // floors and the wind profile and AHS data.
        app.getComponents(IDataModel.class).forEach(dm -> dm.addTreeRoots(app.getData(), roots));
        assertTrue(roots.getItems().contains(app.getData().floors));
        assertTrue(roots.getItems().contains(app.getData().getComponentData("WindProfile.data")));
        assertTrue(roots.getItems().contains(app.getData().getComponentData("AHS.data")));
    }

    @Test
    void undoRedoCopyPasteAndDeleteThroughTheEditMenu() throws Exception
    {
        EvdatorApp app = TestApp.fresh();
        EvdatorData md = app.getData();
        WindProfileRoot root = (WindProfileRoot) md.getComponentData("WindProfile.data");
        int before = root.getMembers().size();
        WindProfile wp = new WindProfile("gusty");
        // Adding through AddObject on the event thread gives one undo step, so a single Undo
        // brings the member count back.
        TestApp.onEdt(() -> AddObject.add(md, root, -1, wp));
        TestApp.click("Edit", "Undo");
        assertEquals(before, root.getMembers().size());
        TestApp.click("Edit", "Redo");
        assertTrue(root.getMembers().contains(wp));

        TestApp.onEdt(() -> md.selection.set(wp));
        TestApp.click("Edit", "Copy");
        TestApp.click("Edit", "Paste");
        // The pasted copy is found by prefix because it must get a different name from the
        // original, as the next assertion checks.
        List<WindProfile> named = root.flatten(WindProfile.class).stream().filter(p -> p.getName().startsWith("gusty")).toList();
        assertEquals(2, named.size());
        assertTrue(!named.get(0).getName().equals(named.get(1).getName()));

        TestApp.onEdt(() -> md.selection.selectAll(named));
        // The delete asks for confirmation. The answer is armed before the click, and waiting on
        // the future for up to 5 seconds fails the test if no dialog appears.
        Future<String> asked = TestApp.answerNextDialog(JOptionPane.YES_OPTION);
        TestApp.click("Edit", "Delete");
        asked.get(5, TimeUnit.SECONDS);
        assertEquals(before, root.getMembers().size());
        assertEquals(Set.of(), md.selection.getSelected(Object.class));
    }

    @Test
    void modelCheckListsAPointWithoutRoomAsCritical() throws Exception
    {
        EvdatorApp app = TestApp.fresh();
        AHSRoot root = (AHSRoot) app.getData().getComponentData("AHS.data");
        AHSPoint point = new AHSPoint("loose");
        TestApp.onEdt(() -> AddObject.add(app.getData(), root, -1, point));
        // Exactly one error is expected, so a fresh model must check with no errors of its own.
        List<SimError> errors = app.checkModel(true);
        assertEquals(1, errors.size());
        assertEquals(SimError.Level.CRITICAL, errors.get(0).level);
        assertEquals(List.of(point), errors.get(0).objs);
    }

    /** The manual's address goes to the desktop's browser; where none takes it, it is shown. */
    @Test
    void helpMenuOpensTheManualAddress() throws Exception
    {
        TestApp.fresh();
        Future<String> shown = TestApp.answerNextDialog(JOptionPane.OK_OPTION);
        TestApp.click("Help", "Evdator User Manual");
        try
        {
            assertTrue(shown.get(5, TimeUnit.SECONDS).contains("https://support.vendor.example/docs/evdator/2023-2/user-manual/"));
        }
        catch (TimeoutException e)
        {
            // No dialog within 5 seconds means the address went to the browser, which is only
            // possible where the desktop supports browsing; the pending answer is cancelled first.
            shown.cancel(true);
            assertTrue(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE));
        }
    }
}
