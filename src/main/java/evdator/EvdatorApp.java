/*
 * Builds and runs the program. start creates the one app and gathers the components of its
 * features in a fixed order. It wires data models and observers to the shared EvdatorData, then
 * builds the main window from menus, toolbar, design tree, view and editor panels. Every feature
 * query goes through getComponents, so the feature list order is the order in which features add
 * menus, tools, tabs and handlers, and it decides which paste handler wins. File actions replace
 * the live model under its write lock, clear undo, and keep d_file and the modified flag in step.
 * checkModel walks every tree root through EntryPointHelper to collect errors.
 */
package evdator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import thunderheadeng.util.CancelledException;
import thunderheadeng.util.GroupedSequence;
import thunderheadeng.util.IEventObserver;

import evdator.actions.Delete;
import evdator.actions.MerlinOpImpl;
import evdator.actions.UIHook;
import evdator.actions.Undo;
import evdator.actions.copypaste.PasteHandler;
import evdator.data.Composite;
import evdator.data.EvdatorData;
import evdator.data.ICompElement;
import evdator.data.schematics.SchematicsComps;
import evdator.data.schematics.SimError;
import evdator.feature.Feature;
import evdator.feature.comps.IAppMenuItem;
import evdator.feature.comps.IDataModel;
import evdator.feature.comps.IHotkey;
import evdator.feature.comps.ISelectionRibbon;
import evdator.feature.comps.ISelectionTab;
import evdator.feature.comps.ITool;
import evdator.feature.ahs.AHSFeature;
import evdator.feature.flowpaths.FlowPathsFeature;
import evdator.feature.help.UserManualFeature;
import evdator.feature.levels.LevelFeature;
import evdator.feature.results.ResultsFeature;
import evdator.feature.simparams.SimParamsFeature;
import evdator.feature.weather.WeatherFeature;
import evdator.feature.windprofiles.WindProfileFeature;
import evdator.gui.DesignTree;
import evdator.io.EvdatorIO;
import evdator.io.EvdatorOIS;
import evdator.io.IInputStreamFeatureHandler;
import evdator.mv.ModelView;
import evdator.mv.gui.SelectionEditorPanel;
import evdator.unitsystem.UnitSystem;

/**
 * The program: the model, the features and the main window that joins them.
 */
public class EvdatorApp
{
    /**
     * The running app. start sets it before creating any feature, so feature factories and data
     * model init already find it through getApp; a second start replaces it.
     */
    private static EvdatorApp s_app;

    private final EvdatorData d_data = new EvdatorData();
    private final UnitSystem d_unitSystem = new UnitSystem();
    /**
     * Filled once by start, and its order is the order of every getComponents result.
     */
    private final List<Feature> d_features = new ArrayList<>();
    private JFrame d_frame;
    /**
     * Sits east of the view and holds the panel of the active tool; the toolbar buttons fill it,
     * and it is emptied when no tool is active.
     */
    private final JPanel d_toolPanel = new JPanel(new BorderLayout());
    /**
     * Null until a model is opened or saved, and null again after New; while it is null, Save asks
     * for a file.
     */
    private File d_file;

    public static EvdatorApp getApp() { return s_app; }

    /**
     * Needs start to have run, since s_app is null before that and this call then throws a
     * NullPointerException.
     */
    public static EvdatorData getAppData() { return s_app.getData(); }

    public EvdatorData getData() { return d_data; }

    public JFrame getMainFrame() { return d_frame; }

    public UnitSystem getUnitSystem() { return d_unitSystem; }

    /** The model's file, or null for a model not yet saved. */
    public File getFile() { return d_file; }

    /** The components of every feature that implement the type. */
    public <T> List<T> getComponents(Class<T> type)
    {
        // Concatenates each feature's matches in feature order, so SchematicsComps, listed first,
        // gives the first components; each call builds a new list.
        List<T> result = new ArrayList<>();
        d_features.forEach(f -> result.addAll(f.getComponents(type)));
        return result;
    }

    /**
     * The window is built and shown on the Swing event thread, as Swing requires.
     */
    public static void main(String[] args) { SwingUtilities.invokeLater(() -> start().d_frame.setVisible(true)); }

    /** Creates the program with every feature and its main window, not yet shown. */
    public static EvdatorApp start()
    {
        EvdatorApp app = new EvdatorApp();
        s_app = app;
        app.d_features.addAll(List.of(SchematicsComps.create(), LevelFeature.create(), UserManualFeature.create(),
            SimParamsFeature.create(), WeatherFeature.create(), WindProfileFeature.create(), FlowPathsFeature.create(),
            AHSFeature.create(), ResultsFeature.create()));
        // Each data model gets init with the shared model before its registerEntryPointData, one
        // model after another in feature order, and all of this runs before any observer is added
        // or any window exists.
        for (IDataModel dm : app.getComponents(IDataModel.class))
        {
            dm.init(app.d_data);
            dm.registerEntryPointData();
        }
        // Every component of any feature that observes events is attached to the shared model
        // here, so it receives the MODEL_RESET fired at the end.
        app.getComponents(IEventObserver.class).forEach(app.d_data::addObserver);
        // Hotkeys are updated with an empty map before createFrame reads their shortcuts back to
        // bind keys.
        app.getComponents(IHotkey.class).forEach(h -> h.updateKeyboardShortcut(Map.of()));
        app.createFrame();
        app.d_data.modified = false;
        // The new model starts unmodified, and MODEL_RESET fires only after createFrame, so the
        // tree and panels added there as observers receive it too.
        app.d_data.fire(EvdatorData.class, EvdatorData.MODEL_RESET);
        return app;
    }

    /** A menu item for an entry of a menu sequence: a menu item or an action. */
    public static JMenuItem menuItem(Object item) { return item instanceof JMenuItem m ? m : new JMenuItem((Action) item); }

    /**
     * Wraps the op in a named action. A key of 0 leaves it without an accelerator, as for Exit and
     * Check Model; otherwise key and modifiers give it one, for example VK_S with CTRL_DOWN_MASK
     * for Save.
     */
    private static UIHook hook(String name, int key, int modifiers, MerlinOpImpl op)
    {
        UIHook hook = new UIHook(op, name);
        if (key != 0)
            hook.setKeyStroke(KeyStroke.getKeyStroke(key, modifiers));
        return hook;
    }

    private void createFrame()
    {
        d_frame = new JFrame("Evdator");
        d_frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        int ctrl = KeyEvent.CTRL_DOWN_MASK;
        // Made first because the design tree gets this same instance below; it deletes the
        // selected elements and asks the user first.
        UIHook delete = hook(Intl.intl("Delete"), KeyEvent.VK_DELETE, 0, new MerlinOpImpl((app, md) ->
            Delete.uiDelete(app, md, md.selection.getSelected(ICompElement.class), true)));

        // Built-in entries go in first, and features add theirs to the same sequence at
        // addMenuItems; the bar below makes one menu per node returned by getNodes.
        GroupedSequence menus = new GroupedSequence("menu");
        GroupedSequence file = menus.getNode("file"), edit = menus.getNode("edit"), model = menus.getNode("model");
        menus.getNode("results");
        menus.getNode("help");
        file.add(0, hook(Intl.intl("New"), KeyEvent.VK_N, ctrl, new MerlinOpImpl((app, md) -> newModel())));
        file.add(1, hook(Intl.intl("Open..."), KeyEvent.VK_O, ctrl, new MerlinOpImpl((app, md) -> open())));
        file.add(2, hook(Intl.intl("Save"), KeyEvent.VK_S, ctrl, new MerlinOpImpl((app, md) -> save())));
        file.add(100, hook(Intl.intl("Exit"), 0, 0, new MerlinOpImpl((app, md) -> System.exit(0))));
        edit.add(0, hook(Intl.intl("Undo"), KeyEvent.VK_Z, ctrl, new MerlinOpImpl((app, md) -> Undo.undo(md))));
        edit.add(1, hook(Intl.intl("Redo"), KeyEvent.VK_Y, ctrl, new MerlinOpImpl((app, md) -> Undo.redo(md))));
        edit.add(2, hook(Intl.intl("Copy"), KeyEvent.VK_C, ctrl, new MerlinOpImpl((app, md) ->
            PasteHandler.copy(md.selection.getSelected(ICompElement.class)))));
        edit.add(3, hook(Intl.intl("Paste"), KeyEvent.VK_V, ctrl, new MerlinOpImpl((app, md) -> paste())));
        edit.add(4, delete);
        // Checks without runtime errors and shows the result in a dialog.
        model.add(90, hook(Intl.intl("Check Model..."), 0, 0, new MerlinOpImpl((app, md) -> showErrors(checkModel(false)))));
        getComponents(IAppMenuItem.class).forEach(m -> m.addMenuItems(menus));
        JMenuBar bar = new JMenuBar();
        for (GroupedSequence node : menus.getNodes())
        {
            // The title is the node name with its first letter raised, so "file" becomes "File"
            // before translation; a node with an empty name would throw here.
            JMenu menu = new JMenu(Intl.intl(Character.toUpperCase(node.getName().charAt(0)) + node.getName().substring(1)));
            // Each item goes through menuItem, so every item must be a menu item or an action.
            node.getItems().forEach(item -> menu.add(menuItem(item)));
            bar.add(menu);
        }
        d_frame.setJMenuBar(bar);

        // The view is made before the toolbar because toolbar initialises every tool with it.
        ModelView view = new ModelView(this);
        d_frame.getContentPane().add(toolbar(view), BorderLayout.NORTH);
        DesignTree tree = new DesignTree(this, delete);
        d_data.addObserver(tree);
        // One ribbon serves all ribbon components, while each selection tab below gets a panel of
        // its own, and each panel observes the model.
        SelectionEditorPanel ribbon = new SelectionEditorPanel(getComponents(ISelectionRibbon.class));
        d_data.addObserver(ribbon);
        JTabbedPane tabs = new JTabbedPane();
        for (ISelectionTab tab : getComponents(ISelectionTab.class))
        {
            SelectionEditorPanel panel = new SelectionEditorPanel(List.of(tab));
            d_data.addObserver(panel);
            // The tab title is the name of the tab's first section, so a tab with no sections
            // would throw here.
            tabs.addTab(tab.getSections().iterator().next().getName(), panel);
        }
        JPanel right = new JPanel(new BorderLayout());
        // Vertical scrolling is off, so the ribbon keeps its full height and scrolls sideways
        // only.
        right.add(new JScrollPane(ribbon, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED)
        {
            private static final long serialVersionUID = 1L;

            /** The window lays the ribbon out again when its sections change. */
            @Override
            public boolean isValidateRoot() { return false; }

            /** Room for the scroll bar when the sections are wider than the window. */
            @Override
            public Dimension getPreferredSize()
            {
                Dimension d = super.getPreferredSize();
                // For example, a ribbon 1500 pixels wide in a pane 1200 wide brings up the
                // horizontal bar, and the height grows by that bar's height so the bar does not
                // cover the ribbon.
                if (ribbon.getPreferredSize().width > getWidth())
                    d.height += getHorizontalScrollBar().getPreferredSize().height;
                return d;
            }
        }, BorderLayout.NORTH);
        // A component has only one parent, so with no tabs the view is added alone and leaves the
        // unused split; with tabs, the view takes 70% of any extra height.
        JSplitPane viewAndTabs = new JSplitPane(JSplitPane.VERTICAL_SPLIT, view, tabs);
        viewAndTabs.setResizeWeight(0.7);
        right.add(tabs.getTabCount() > 0 ? viewAndTabs : view, BorderLayout.CENTER);
        right.add(d_toolPanel, BorderLayout.EAST);
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), right);
        // The tree starts 260 pixels wide on the left.
        split.setDividerLocation(260);
        d_frame.getContentPane().add(split, BorderLayout.CENTER);
        d_frame.setSize(new Dimension(1200, 800));
        // Each hotkey's action is bound for the whole window under its accelerator, so the key
        // works whatever has focus; the hook serves as both the action-map key and the action.
        for (IHotkey hotkey : getComponents(IHotkey.class))
        {
            UIHook hook = hotkey.getKeyboardShortcut().getHook();
            d_frame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put((KeyStroke) hook.getValue(Action.ACCELERATOR_KEY), hook);
            d_frame.getRootPane().getActionMap().put(hook, hook);
        }
    }

    /** The toolbar: a button per tool, in the tools' groups; the active tool's panel shows beside the view. */
    private JToolBar toolbar(ModelView view)
    {
        // Each tool is initialised with the view before it adds its item, and buttons are made
        // only after all tools have added theirs.
        GroupedSequence groups = new GroupedSequence("toolbar");
        List<ITool> tools = getComponents(ITool.class);
        for (ITool tool : tools)
        {
            tool.init(view);
            tool.addToolbarItem(groups);
        }
        JToolBar bar = new JToolBar();
        Map<ITool, JToggleButton> buttons = new HashMap<>();
        // Buttons follow the order of groups and then of items. An item matches a tool only when
        // it is the very object getTool returns, and an item no tool returns gets no button.
        for (GroupedSequence group : groups.getNodes())
            for (Object item : group.getItems())
                for (ITool tool : tools)
                    if (tool.getTool() == item)
                    {
                        JToggleButton button = new JToggleButton(tool.getIcon());
                        button.setToolTipText(tool.getTooltip());
                        // Unpressing a button ends the tool. Pressing it makes the tool active in
                        // the view and shows the panel setActiveTool returns in the tool panel.
                        button.addActionListener(e -> {
                            if (!button.isSelected())
                            {
                                view.deactivateTool();
                                return;
                            }
                            d_toolPanel.add(view.setActiveTool(tool));
                            d_toolPanel.revalidate();
                        });
                        buttons.put(tool, button);
                        bar.add(button);
                    }
        // On each change of active tool, every button is set to match, so picking one tool
        // unpresses the others. setSelected fires no action event, so this does not rerun the
        // button listeners. With no active tool, the panel is emptied.
        view.addToolListener(active -> {
            buttons.forEach((tool, button) -> button.setSelected(tool == active));
            if (active == null)
                d_toolPanel.removeAll();
            d_toolPanel.revalidate();
            d_toolPanel.repaint();
        });
        return bar;
    }

    /** File > New: every feature's data emptied. */
    private void newModel()
    {
        // Under the write lock, the selection is cleared before the data models reset, so nothing
        // stays selected that no longer exists; the reset event fires while the lock is still
        // held.
        try (EvdatorData.WriteLock lock = d_data.lockWrite())
        {
            d_data.selection.clear();
            getComponents(IDataModel.class).forEach(dm -> dm.reset(d_data));
            d_data.fire(EvdatorData.class, EvdatorData.MODEL_RESET);
        }
        // Undo history and the file are dropped after the lock is released, so the next Save asks
        // for a file.
        Undo.clear();
        d_data.modified = false;
        d_file = null;
    }

    private void open()
    {
        // Starts in the folder of the current model's file, or in the user's default folder when
        // there is none.
        JFileChooser chooser = new JFileChooser(d_file);
        if (chooser.showOpenDialog(d_frame) != JFileChooser.APPROVE_OPTION)
            return;
        try
        {
            // A cancel is silent, while read and version errors are shown with their message; in
            // every case the live model stays as it was, because openFile changes it only after a
            // successful read.
            openFile(chooser.getSelectedFile());
        }
        catch (CancelledException e) { }
        catch (IOException | EvdatorIO.BadVersionException e)
        {
            JOptionPane.showMessageDialog(d_frame, Intl.intl("The file could not be opened:") + "\n" + e.getMessage(),
                Intl.intl("Open"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /** Opens a model file into the live model, through every feature's stream handler and data model. */
    public void openFile(File file) throws IOException, CancelledException, EvdatorIO.BadVersionException
    {
        // The whole file is read, with no progress shown, before the live model is locked, so a
        // failure throws from here and leaves the model, undo and d_file untouched.
        EvdatorIO.OpenResult result = new EvdatorIO().openModel(d_frame, file.getPath(), (progress, task) -> { },
            EvdatorOIS.DM_DEFAULT, getComponents(IInputStreamFeatureHandler.class));
        try (EvdatorData.WriteLock lock = d_data.lockWrite())
        {
            d_data.selection.clear();
            // Each data model copies its part from the read model into the live one.
            getComponents(IDataModel.class).forEach(dm -> dm.loadFrom(result.data, d_data));
            d_data.fire(EvdatorData.class, EvdatorData.MODEL_LOADED);
        }
        Undo.clear();
        // The modified flag is taken from the read model instead of being cleared.
        d_data.modified = result.data.modified;
        d_file = file;
    }

    /** File > Save: a model without a file asks for one. */
    private void save()
    {
        // Cancelling the dialog changes nothing. A chosen file is kept even when the write below
        // fails, so the next Save writes to it without asking.
        if (d_file == null)
        {
            JFileChooser chooser = new JFileChooser();
            if (chooser.showSaveDialog(d_frame) != JFileChooser.APPROVE_OPTION)
                return;
            d_file = chooser.getSelectedFile();
        }
        try
        {
            saveFile(d_file);
        }
        catch (IOException e)
        {
            JOptionPane.showMessageDialog(d_frame, e.getMessage(), Intl.intl("Save"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /** Writes the model to the file. */
    public void saveFile(File file) throws IOException
    {
        // If writing throws, the file, flag and event below are skipped and stay as they were.
        EvdatorIO.writeModel(file.getPath(), d_data);
        d_file = file;
        d_data.modified = false;
        d_data.fire(EvdatorData.class, EvdatorData.MODEL_SAVED);
    }

    /** Edit > Paste: the copied objects go to the first feature root that takes them. */
    private void paste()
    {
        // Handlers are tried in feature order, and only the first that accepts the clipboard
        // pastes; if none accepts, nothing happens.
        Collection<?> objs = PasteHandler.getClipboard();
        getComponents(PasteHandler.class).stream().filter(h -> h.canPaste(objs)).findFirst()
            .ifPresent(h -> h.paste(d_data, objs));
    }

    /** The errors of every object of the model; with {@code runtime}, also those found for a run. */
    public List<SimError> checkModel(boolean runtime)
    {
        // Keyed by object, so an object reached from several roots, or listed both as a root and
        // inside one, is checked only once.
        List<SimError> errors = new ArrayList<>();
        Map<Object, Boolean> seen = new HashMap<>();
        GroupedSequence roots = new GroupedSequence("roots");
        // Every data model adds its tree roots; each root is checked, and so is every object
        // flatten finds under a composite root.
        getComponents(IDataModel.class).forEach(dm -> dm.addTreeRoots(d_data, roots));
        for (Object root : roots.getItems())
        {
            List<Object> objs = new ArrayList<>(List.of(root));
            if (root instanceof Composite<?> c)
                objs.addAll(c.flatten(Object.class));
            for (Object obj : objs)
                if (seen.put(obj, true) == null)
                {
                    // For each object, its model-check errors come first. A runtime error is added
                    // only when no model-check error of that object has the same error and
                    // objects, so a problem found by both checks is listed once.
                    List<SimError> own = EntryPointHelper.getErrors(d_data, obj, false);
                    errors.addAll(own);
                    if (runtime)
                        for (SimError e : EntryPointHelper.getErrors(d_data, obj, true))
                            if (own.stream().noneMatch(x -> x.error.equals(e.error) && x.objs.equals(e.objs)))
                                errors.add(e);
                }
        }
        return errors;
    }

    /** Lists the errors in a dialog. */
    public void showErrors(List<SimError> errors)
    {
        // An empty list gets a short notice instead of a table.
        if (errors.isEmpty())
        {
            JOptionPane.showMessageDialog(d_frame, Intl.intl("No problems were found."), Intl.intl("Model Check"),
                JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        DefaultTableModel table = new DefaultTableModel(new Object[] {Intl.intl("Level"), Intl.intl("Problem"),
            Intl.intl("Fix"), Intl.intl("Objects")}, 0);
        for (SimError e : errors)
            table.addRow(new Object[] {e.level, e.error, e.fix, e.objs.stream().map(String::valueOf).toList()});
        JScrollPane pane = new JScrollPane(new JTable(table));
        // A fixed 800 by 300 pixels, so long lists scroll inside the dialog.
        pane.setPreferredSize(new Dimension(800, 300));
        JOptionPane.showMessageDialog(d_frame, pane, Intl.intl("Model Check"), JOptionPane.WARNING_MESSAGE);
    }
}
