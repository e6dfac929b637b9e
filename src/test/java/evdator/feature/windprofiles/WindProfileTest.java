/*
 * Tests wind profiles through the Edit Wind Profiles manager, its hotkey, its rename check and the
 * profile editor. Dialogs are driven by whenShown handlers registered for their titles before the
 * action that opens them, nested when one dialog opens another, and each test waits on the outer
 * handler's future. Results are read from the WindProfileRoot component data and from the PrjData
 * the app builds, apart from the editor test, which works on a WindProfileEditor directly.
 */
package evdator.feature.windprofiles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.jscience.physics.units.Unit;

import thunderheadeng.gui.guiTextField;
import thunderheadeng.units.UnitDouble;

import evdator.EvdatorApp;
import evdator.TestApp;
import evdator.actions.AddObject;
import evdator.data.value.PiecewiseFunction1d;
import evdator.io.contamx.PrjData;

class WindProfileTest
{
    @Test
    void managerAddsNewAndLibraryProfilesThatReachTheProjectAndUndo() throws Exception
    {
        EvdatorApp app = TestApp.fresh();
        WindProfileRoot root = (WindProfileRoot) app.getData().getComponentData(WindProfileFeature.GUID);
        // Handlers for the child dialogs are registered inside the manager's handler, before the
        // buttons that open them; the library handler also presses the manager's OK, so the
        // manager closes after both adds.
        var manager = TestApp.whenShown("Edit Wind Profiles", w -> {
            TestApp.whenShown("New Wind Profile", n -> {
                TestApp.find(n, guiTextField.class, f -> true).setText("Mine");
                TestApp.press(n, "OK");
            });
            TestApp.whenShown("Add Wind Profile From Library", l -> {
                JList<?> list = TestApp.find(l, JList.class, x -> true);
                list.setSelectedIndex(0);
                TestApp.press(l, "OK");
                TestApp.press(w, "OK");
            });
            TestApp.press(w, "New...");
            TestApp.press(w, "Add From Library...");
        });
        TestApp.click("Model", "Wind Profiles...");
        manager.get(10, TimeUnit.SECONDS);
        List<String> names = root.flatten(WindProfile.class).stream().map(WindProfile::getName).toList();
        assertEquals(2, names.size());
        assertTrue(names.contains("Mine"));
        PrjData p = TestApp.prjData(app);
        // The project lists both profiles, nwpf matching the count, in the same order as the tree.
        assertEquals(2, p.nwpf);
        assertEquals(names, p.windProfileList.stream().map(wp -> wp.name).toList());
        // One Undo takes back only the library add and leaves Mine.
        TestApp.click("Edit", "Undo");
        assertEquals(List.of("Mine"), root.flatten(WindProfile.class).stream().map(WindProfile::getName).toList());
    }

    @Test
    void hotkeyOpensTheManagerOnTheSelectedProfile() throws Exception
    {
        EvdatorApp app = TestApp.fresh();
        WindProfileRoot root = (WindProfileRoot) app.getData().getComponentData(WindProfileFeature.GUID);
        WindProfile first = new WindProfile("First"), second = new WindProfile("Second");
        TestApp.onEdt(() -> {
            AddObject.add(app.getData(), root, -1, first);
            AddObject.add(app.getData(), root, -1, second);
        });
        // Second, the later of the two, is selected, so the list must open on it rather than on
        // its first entry.
        TestApp.onEdt(() -> app.getData().selection.set(second));
        Object[] shown = new Object[1];
        var manager = TestApp.whenShown("Edit Wind Profiles", w -> {
            shown[0] = TestApp.find(w, JList.class, x -> true).getSelectedValue();
            TestApp.press(w, "OK");
        });
        // Ctrl+Shift+P is delivered through the root pane's key bindings on the event thread.
        TestApp.onEdt(() -> SwingUtilities.processKeyBindings(new KeyEvent(app.getMainFrame().getRootPane(), KeyEvent.KEY_PRESSED,
            0, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK, KeyEvent.VK_P, KeyEvent.CHAR_UNDEFINED)));
        manager.get(10, TimeUnit.SECONDS);
        assertSame(second, shown[0]);
    }

    /** Answers the next prompt of the title with the text. */
    private static CompletableFuture<Void> answerPrompt(String title, String text)
    {
        return TestApp.whenShown(title, w -> {
            JOptionPane pane = TestApp.find(w, JOptionPane.class, p -> true);
            // The input value is set before setValue, which closes the prompt.
            pane.setInputValue(text);
            pane.setValue(JOptionPane.OK_OPTION);
        });
    }

    @Test
    void managerRefusesATakenNameAndTheEditorsCurveTypeAndPointsReachTheProject() throws Exception
    {
        EvdatorApp app = TestApp.fresh();
        WindProfileRoot root = (WindProfileRoot) app.getData().getComponentData(WindProfileFeature.GUID);
        TestApp.onEdt(() -> {
            AddObject.add(app.getData(), root, -1, new WindProfile("First"));
            AddObject.add(app.getData(), root, -1, new WindProfile("Second"));
        });
        List<Object> refused = new ArrayList<>();
        var manager = TestApp.whenShown("Edit Wind Profiles", w -> {
            // Renaming to second is refused although the taken name is Second, so the name check
            // ignores case; the refusal's handler arms the next prompt with Third before pressing
            // OK, so the repeated prompt is answered.
            answerPrompt("Rename Wind Profile", "second");
            TestApp.whenShown("Name Already Exists", m -> {
                JOptionPane pane = TestApp.find(m, JOptionPane.class, p -> true);
                refused.add(pane.getMessage());
                answerPrompt("Rename Wind Profile", "Third");
                pane.setValue(JOptionPane.OK_OPTION);
            });
            TestApp.press(w, "Rename...");
            // Curve type CURVE2 and 0.5 in column 1 of the first table row are expected back as
            // graphLineType 2 and the first coefficient.
            TestApp.find(w, JComboBox.class, c -> true).setSelectedItem(WindProfile.Types.CURVE2);
            TestApp.find(w, JTable.class, t -> true).getModel().setValueAt(new UnitDouble(0.5, Unit.ONE), 0, 1);
            TestApp.press(w, "OK");
        });
        TestApp.click("Model", "Wind Profiles...");
        manager.get(10, TimeUnit.SECONDS);
        assertEquals(1, refused.size());
        // First is the renamed profile, as index 0 of the project's list is now Third.
        PrjData.WindProfile third = TestApp.prjData(app).windProfileList.get(0);
        assertEquals(List.of("Third", 2, 0.5), List.of(third.name, third.graphLineType, third.coefficient.get(0)));
    }

    @Test
    void editorLoadsAProfileAfterOneThatFailedAndDrawsTheSplineToItsLastPointOrEmpty() throws Exception
    {
        // Called for its setup only; the editor is built and used on its own.
        TestApp.fresh();
        PiecewiseFunction1d full = WindProfile.WIND_PROFILE_FUNCTION.toPiecewise(Unit.ONE);
        WindProfile broken = new WindProfile("Broken"), spline = new WindProfile("Spline");
        // Without its 90, 180 and 270 points a trigonometric curve can't be drawn.
        broken.set(WindProfile.FUNC, new PiecewiseFunction1d(full.entries[0], full.entries[4]));
        broken.set(WindProfile.GRAPH_TYPE, WindProfile.Types.CURVE3);
        spline.set(WindProfile.GRAPH_TYPE, WindProfile.Types.CURVE2);
        WindProfileEditor editor = new WindProfileEditor();
        WindProfileFunction1dEditor graph = TestApp.find(editor.getEditorPanel(), WindProfileFunction1dEditor.class, g -> true);
        TestApp.onEdt(() -> {
            // A failure to load the broken profile is swallowed; the check is that the editor
            // still loads the spline profile afterwards, with its five default points and a curve
            // drawn to x = 360.
            try { editor.init(broken); } catch (RuntimeException e) { }
            editor.init(spline);
        });
        assertEquals(5, graph.getTableModel().getRowCount());
        assertEquals(360, graph.getSeries().getX(graph.getSeries().size() - 1));

        JComboBox<?> type = TestApp.find(editor.getEditorPanel(), JComboBox.class, c -> true);
        TestApp.onEdt(() -> {
            // With every row removed, passing through CURVE1 makes CURVE2 a real change of
            // selection, and the redrawn spline must be empty.
            graph.getTableModel().setRowCount(0);
            type.setSelectedItem(WindProfile.Types.CURVE1);
            type.setSelectedItem(WindProfile.Types.CURVE2);
        });
        assertEquals(0, graph.getSeries().size());
    }
}
