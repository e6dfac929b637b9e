package evdator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3d;

import thunderheadeng.scene3d.nativebuffered.ModelScene;

import evdator.feature.comps.IPrjDataWriter;
import evdator.feature.comps.ITool;
import evdator.io.contamx.PrjData;

/**
 * The program as its user runs it, started once for all tests, with menus clicked by name.
 */
public final class TestApp
{
    /**
     * One program serves every test. It is created by the first fresh() and reused afterwards, so
     * state that File > New does not reset carries over from test to test.
     */
    private static EvdatorApp s_app;

    public interface Step
    {
        void run() throws Exception;
    }

    private TestApp() { }

    /** The program with a new model (File > New). */
    public static EvdatorApp fresh() throws Exception
    {
        // Only the first call creates and shows the frame. Later calls only start a new model.
        onEdt(() -> {
            if (s_app == null)
            {
                s_app = EvdatorApp.start();
                s_app.getMainFrame().setVisible(true);
            }
        });
        // This runs on the first call too, so every test begins from File > New.
        click("File", "New");
        return s_app;
    }

    /** Runs the step on the event thread and passes on what it throws. */
    public static void onEdt(Step step) throws Exception
    {
        // A Runnable cannot throw checked exceptions, so the step's exception is kept here and
        // rethrown on the calling thread.
        Exception[] thrown = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try { step.run(); }
            catch (Exception e) { thrown[0] = e; }
        });
        if (thrown[0] != null)
            throw thrown[0];
    }

    public static JMenuItem menuItem(String menu, String item)
    {
        // Menus and items must match their text exactly, including any trailing "...". Only the
        // menu's direct items are searched. A null item is a separator and is skipped.
        for (int i = 0; i < s_app.getMainFrame().getJMenuBar().getMenuCount(); i++)
        {
            JMenu m = s_app.getMainFrame().getJMenuBar().getMenu(i);
            if (m.getText().equals(menu))
                for (int j = 0; j < m.getItemCount(); j++)
                    if (m.getItem(j) != null && m.getItem(j).getText().equals(item))
                        return m.getItem(j);
        }
        // The message names the menu path that was not found.
        throw new AssertionError(menu + " > " + item);
    }

    /** Clicks a menu item and waits until what it started on the event thread is done. */
    public static void click(String menu, String item) throws Exception
    {
        // doClick runs inside invokeAndWait, so the item's action has finished when this returns.
        // A modal dialog it opens blocks here until it is closed, which is why whenShown and
        // answerNextDialog must be started before the click.
        onEdt(() -> menuItem(menu, item).doClick());
    }

    /** The project data of the model, as a run builds it. */
    public static PrjData prjData(EvdatorApp app)
    {
        PrjData p = new PrjData();
        // Writers run in ascending getOrder. Each gets an empty map and adds to the same PrjData.
        app.getComponents(IPrjDataWriter.class).stream().sorted(Comparator.comparing(IPrjDataWriter::getOrder))
            .forEach(w -> w.addPrjData(app, app.getData(), Map.of(), p));
        return p;
    }

    /** Moves the mouse to the point of the view and clicks there, with the tool's button pressed first if it is not. */
    public static void clickInView(ITool<?> tool, Point3d at) throws Exception
    {
        onEdt(() -> {
            // Clicking an already selected toggle button would turn the tool off, so it is only
            // clicked when not selected.
            if (!toolButton(tool).isSelected())
                toolButton(tool).doClick();
            ModelScene scene = tool.getScene();
            Point2D p = scene.toScreen(at);
            // Screen coordinates are rounded to whole pixels, so 120.6 becomes 121. A point comes
            // back only to within a pixel.
            int x = (int) Math.round(p.getX()), y = (int) Math.round(p.getY());
            // The move comes first, so the tool sees the pointer at the point before the click, as
            // it would with a real mouse.
            scene.dispatchEvent(new MouseEvent(scene, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false));
            scene.dispatchEvent(new MouseEvent(scene, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
        });
    }

    /** The toolbar button of the tool. */
    public static AbstractButton toolButton(ITool<?> tool)
    {
        // The toolbar is whatever sits at NORTH of the frame's content pane. Buttons are matched
        // by tooltip, and the first match wins.
        JToolBar bar = (JToolBar) ((BorderLayout) s_app.getMainFrame().getContentPane().getLayout()).getLayoutComponent(BorderLayout.NORTH);
        for (Component c : bar.getComponents())
            if (c instanceof AbstractButton b && tool.getTooltip().equals(b.getToolTipText()))
                return b;
        throw new AssertionError(tool.getName());
    }

    /** A step run on the window once it shows. */
    public interface WindowStep
    {
        void run(Window w) throws Exception;
    }

    /**
     * Runs the step on the event thread once a window with the title shows; for modal dialogs
     * that a menu click opens. The future gives what the step threw.
     */
    public static CompletableFuture<Void> whenShown(String title, WindowStep step)
    {
        CompletableFuture<Void> done = new CompletableFuture<>();
        // Polls every 50 ms off the event thread. It stops at the first showing dialog with the
        // title. If none shows, the future never completes, so callers wait with a timeout.
        Thread wait = new Thread(() -> {
            while (true)
            {
                for (Window w : Window.getWindows())
                    if (w.isShowing() && w instanceof Dialog d && title.equals(d.getTitle()))
                    {
                        // A modal dialog keeps dispatching events while the clicking thread waits
                        // in invokeAndWait, so this runs even though the click has not returned.
                        SwingUtilities.invokeLater(() -> {
                            try { step.run(w); done.complete(null); }
                            catch (Throwable e) { done.completeExceptionally(e); w.dispose(); }
                        });
                        return;
                    }
                try { Thread.sleep(50); } catch (InterruptedException e) { return; }
            }
        });
        // A daemon thread does not keep the JVM alive when a dialog never shows.
        wait.setDaemon(true);
        wait.start();
        return done;
    }

    /** The first component of the class in the container that passes the test. */
    public static <T> T find(Container c, Class<T> cls, Predicate<T> test)
    {
        // Searches depth first, testing each child before its own children. Returns null when
        // nothing matches.
        for (Component child : c.getComponents())
        {
            if (cls.isInstance(child) && test.test(cls.cast(child)))
                return cls.cast(child);
            if (child instanceof Container inner)
            {
                T found = find(inner, cls, test);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** The component that follows the label with the text in the label's container. */
    public static Component fieldAfter(Container c, String label)
    {
        JLabel l = find(c, JLabel.class, x -> label.equals(x.getText()));
        List<Component> siblings = List.of(l.getParent().getComponents());
        // The field is the label's next sibling in its parent's order, so the label must be found
        // and must not be the last child.
        return siblings.get(siblings.indexOf(l) + 1);
    }

    /** Clicks the button with the text in the window. */
    public static void press(Window w, String text)
    {
        find(w, AbstractButton.class, b -> text.equals(b.getText())).doClick();
    }

    /**
     * Answers the next option pane shown with the option; gives the text of its message, with the
     * text of a text field it holds.
     */
    public static Future<String> answerNextDialog(Object option)
    {
        CompletableFuture<String> text = new CompletableFuture<>();
        Thread answer = new Thread(() -> {
            // Stops after the first option pane, which is the first dialog whose content pane
            // starts with a JOptionPane.
            while (!text.isDone())
            {
                for (Window w : Window.getWindows())
                    if (w.isShowing() && w instanceof JDialog d && d.getContentPane().getComponentCount() > 0
                        && d.getContentPane().getComponent(0) instanceof JOptionPane pane)
                    {
                        StringBuilder sb = new StringBuilder();
                        // An Object[] message gives one line per element, with text fields giving
                        // their current text. For example, {"Name:", field holding "F2"} gives
                        // "Name:\nF2\n".
                        for (Object o : pane.getMessage() instanceof Object[] a ? a : new Object[] {pane.getMessage()})
                            sb.append(o instanceof JTextField f ? f.getText() : String.valueOf(o)).append('\n');
                        // Setting the value closes the pane's dialog. It is done on the event
                        // thread.
                        SwingUtilities.invokeLater(() -> pane.setValue(option));
                        text.complete(sb.toString());
                    }
                try { Thread.sleep(50); } catch (InterruptedException e) { return; }
            }
        });
        answer.setDaemon(true);
        answer.start();
        return text;
    }
}
