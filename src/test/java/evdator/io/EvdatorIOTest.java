/*
 * Tests opening and saving models with EvdatorIO: a model holding a small nested tree under its
 * own key is written and read back through recording handlers, a file stamped with a newer version
 * asks first and is cancelled when answered No, and a non-model file fails with an IOException.
 * Item and Root are the small named object and group types used for the test tree, and Recorder
 * logs each version step it is given.
 */
package evdator.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import thunderheadeng.util.CancelledException;
import thunderheadeng.util.WarningReport;

import evdator.data.Composite;
import evdator.data.EvdatorData;
import evdator.data.NamedMerlinObj;

class EvdatorIOTest
{
    @TempDir
    Path dir;

    /**
     * NAME is its only property type, and every property read or write goes to the name.
     */
    static class Item extends NamedMerlinObj
    {
        Item(String name) { super(name); }
        @Override public Set<Object> getPropTypes(int options) { return Set.of(NAME); }
        @Override public <T> void setProperty(Object property, T value) { setName((String) value); }
        @Override public Object getProperty(Object property) { return getName(); }
    }

    static class Root extends Composite<Item>
    {
        Root(String name) { super(name); }
        /**
         * Groups are made as Root, so a nested group is read back as the same type.
         */
        @Override public Composite<Item> newGroup(String name) { return new Root(name); }
    }

    /** A handler that notes each version step it is given and reports a change. */
    static class Recorder implements IInputStreamFeatureHandler
    {
        /**
         * Each entry is updateVersion/fileVersion, in call order.
         */
        final List<String> steps = new ArrayList<>();

        @Override
        public boolean applyVersionUpdates(int updateVersion, int fileVersion, EvdatorOIS.DecisionMaker responseHandler,
            EvdatorOIS.ChangeTracker changes, WarningReport warns, EvdatorData vd)
        {
            steps.add(updateVersion + "/" + fileVersion);
            return true;
        }
    }

    @Test
    void savedModelOpensWithItsDataAndEveryHandlerRuns() throws Exception
    {
        EvdatorData md = new EvdatorData();
        Root root = new Root("root");
        md.setComponentData("test.data", root);
        Composite<Item> group = root.newGroup("group");
        root.add(new Item("a"));
        root.add(group);
        group.add(new Item("b"));
        String file = dir.resolve("model.evd").toString();
        EvdatorIO.writeModel(file, md);

        Recorder first = new Recorder(), second = new Recorder();
        EvdatorIO.OpenResult result = new EvdatorIO().openModel(null, file, null, EvdatorOIS.DM_DEFAULT, List.of(first, second));

        Root back = (Root) result.data.getComponentData("test.data");
        // Both items come back, including b from the nested group.
        assertEquals(List.of("a", "b"), back.flatten(Item.class).stream().map(Item::getName).toList());
        Item b = back.flatten(Item.class).stream().filter(i -> i.getName().equals("b")).findAny().orElseThrow();
        // b's domain is the opened data, so reading attaches nested objects to the new model.
        assertSame(result.data, b.getDomain());
        // Each handler must see every version step in the order of Version.values(), each paired
        // with 207 as the file version.
        List<String> expected = Arrays.stream(EvdatorIO.Version.values()).map(v -> v.num + "/207").toList();
        assertEquals(expected, first.steps);
        assertEquals(expected, second.steps);
        // The opened data is expected to be marked modified, and the warning report to be set.
        assertTrue(result.data.modified);
        assertNotNull(result.warnings);
    }

    @Test
    void newerFileAsksBeforeOpening() throws Exception
    {
        String file = dir.resolve("newer.evd").toString();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file)))
        {
            // The file starts one version above the current one, followed by TECI_VERSION, a
            // string and an empty model.
            out.writeInt(EvdatorIO.Version.curr().num + 1);
            out.writeInt(EvdatorIO.TECI_VERSION);
            out.writeObject("next");
            out.writeObject(new EvdatorData());
        }
        List<String> asked = new ArrayList<>();
        // openModel blocks while its question is shown, so the answer comes from a second thread
        // that polls the showing dialogs every 50 ms, notes the title of one holding a JOptionPane
        // and answers No.
        Thread answer = new Thread(() -> {
            while (asked.isEmpty())
            {
                for (Window w : Window.getWindows())
                    if (w.isShowing() && w instanceof JDialog d && d.getContentPane().getComponent(0) instanceof JOptionPane pane)
                    {
                        asked.add(d.getTitle());
                        pane.setValue(JOptionPane.NO_OPTION);
                    }
                try { Thread.sleep(50); } catch (InterruptedException e) { return; }
            }
        });
        answer.start();
        // Answering No must cancel the open with CancelledException; the interrupt ends the poller
        // if no dialog ever appeared.
        assertThrows(CancelledException.class, () -> new EvdatorIO().openModel(null, file, null, EvdatorOIS.DM_DEFAULT, List.of()));
        answer.interrupt();
        assertEquals(List.of("Newer Evdator File"), asked);
    }

    @Test
    void fileThatIsNoModelGivesAnIOExceptionWithAMessage() throws Exception
    {
        Path file = dir.resolve("notes.txt");
        // Plain text must fail with an IOException carrying a message rather than some other
        // failure.
        Files.writeString(file, "not a model");
        IOException e = assertThrows(IOException.class,
            () -> new EvdatorIO().openModel(null, file.toString(), null, EvdatorOIS.DM_DEFAULT, List.of()));
        assertNotNull(e.getMessage());
    }
}
