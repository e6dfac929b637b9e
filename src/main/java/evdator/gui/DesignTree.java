/*
 * Mirrors the model as a Swing tree and keeps the tree's selection and the model's selection in
 * step. `rebuild` asks every `IDataModel` component for its roots and adds composite members below
 * them. It then restores expanded rows and selects the model's selected objects. A selection made
 * in the tree is written to the model. Any model event reaching `update` rebuilds the tree, and
 * `d_syncing` keeps each side's change from being echoed back. Popup clicks build a context menu
 * from the `IContextMenuItem` components, and double clicks run clickables or default actions.
 */
package evdator.gui;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;

import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import thunderheadeng.util.Events;
import thunderheadeng.util.GroupedSequence;
import thunderheadeng.util.IEventObserver;

import evdator.EntryPointHelper;
import evdator.EvdatorApp;
import evdator.actions.UIHook;
import evdator.data.Composite;
import evdator.data.EvdatorData;
import evdator.data.ICompElement;
import evdator.feature.comps.ClickContext;
import evdator.feature.comps.IClickable;
import evdator.feature.comps.IContextMenuItem;
import evdator.feature.comps.IDataModel;
import evdator.feature.comps.IDefaultAction;

/**
 * The design tree: every feature's roots with their members, kept in step with the model and its
 * selection; its context menu and double click run the features' actions.
 */
public class DesignTree extends JTree implements IEventObserver
{
    private final EvdatorApp d_app;
    private final UIHook d_delete;
    /**
     * Set while the tree changes its own model or selection, or writes the model's selection; the
     * selection listener and update do nothing while it is set.
     */
    private boolean d_syncing;

    public DesignTree(EvdatorApp app, UIHook delete)
    {
        super(new DefaultTreeModel(new DefaultMutableTreeNode()));
        d_app = app;
        d_delete = delete;
        // The hidden root only holds the feature roots; root handles let those top-level rows
        // still be collapsed.
        setRootVisible(false);
        setShowsRootHandles(true);
        setCellRenderer(new DefaultTreeCellRenderer()
        {
            @Override
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
                boolean leaf, int row, boolean hasFocus)
            {
                Object obj = ((DefaultMutableTreeNode) value).getUserObject();
                // Elements are shown by name; the hidden root's null user object gets no icon or
                // font.
                super.getTreeCellRendererComponent(tree, obj instanceof ICompElement e ? e.getName() : obj, sel, expanded, leaf, row, hasFocus);
                if (obj != null)
                {
                    setIcon(EntryPointHelper.getIcon(app.getData(), obj, 16));
                    setFont(EntryPointHelper.getBaseFont(app.getData(), obj));
                }
                return this;
            }
        });
        addTreeSelectionListener(e -> {
            if (d_syncing)
                return;
            List<Object> objs = new ArrayList<>();
            // Null when nothing is selected, and then the model's selection is just cleared.
            TreePath[] paths = getSelectionPaths();
            if (paths != null)
                for (TreePath p : paths)
                    objs.add(((DefaultMutableTreeNode) p.getLastPathComponent()).getUserObject());
            // Guards the clear and selectAll so that model events they raise do not rebuild the
            // tree.
            d_syncing = true;
            app.getData().selection.clear();
            app.getData().selection.selectAll(objs);
            d_syncing = false;
        });
        addMouseListener(new MouseAdapter()
        {
            // Popups are checked on both press and release, since platforms differ on which one is
            // the popup trigger.
            @Override
            public void mousePressed(MouseEvent e) { popup(e); }

            @Override
            public void mouseReleased(MouseEvent e) { popup(e); }

            @Override
            public void mouseClicked(MouseEvent e)
            {
                TreePath path = getPathForLocation(e.getX(), e.getY());
                if (path != null && e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e))
                    doubleClick(((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject(), e);
            }
        });
        rebuild();
    }

    /** Runs the object's own double click, or else the features' enabled default actions. */
    private void doubleClick(Object obj, MouseEvent e)
    {
        // A clickable object handles the double click alone, with itself as the only object of the
        // click context.
        if (obj instanceof IClickable clickable)
        {
            clickable.onDoubleClick(new ClickContext(ClickContext.ContextType.TREE, d_app, d_app.getData(), this,
                e.getLocationOnScreen(), List.of(clickable)));
            return;
        }
        // Otherwise only the first enabled hook runs, in component order, and it gets a null
        // event.
        for (IDefaultAction action : d_app.getComponents(IDefaultAction.class))
            for (UIHook hook : action.getDoubleClickActions())
                if (hook.isEnabled())
                {
                    hook.actionPerformed(null);
                    return;
                }
    }

    private void popup(MouseEvent e)
    {
        if (!e.isPopupTrigger())
            return;
        TreePath path = getPathForLocation(e.getX(), e.getY());
        // Right-clicking an unselected row selects just that row; right-clicking a selected row
        // keeps the whole selection for the menu.
        if (path != null && !isPathSelected(path))
            setSelectionPath(path);
        GroupedSequence root = new GroupedSequence("context");
        root.getNode("edit").add(d_delete);
        root.getNode("create");
        d_app.getComponents(IContextMenuItem.class).forEach(c -> c.addContextMenuItem(root));
        JPopupMenu menu = new JPopupMenu();
        for (GroupedSequence group : root.getNodes())
        {
            // A separator goes only between non-empty groups, never before the first item.
            if (menu.getComponentCount() > 0 && !group.getItems().isEmpty())
                menu.addSeparator();
            group.getItems().forEach(item -> menu.add(EvdatorApp.menuItem(item)));
        }
        menu.show(this, e.getX(), e.getY());
    }

    /** Builds the tree anew from the features' roots, keeping what was expanded. */
    private void rebuild()
    {
        EvdatorData md = d_app.getData();
        List<Object> expanded = new ArrayList<>();
        // Null when no row is open; expansion is kept by user object because every node is
        // replaced.
        Enumeration<TreePath> open = getExpandedDescendants(new TreePath(getModel().getRoot()));
        if (open != null)
            open.asIterator().forEachRemaining(p -> expanded.add(((DefaultMutableTreeNode) p.getLastPathComponent()).getUserObject()));
        GroupedSequence roots = new GroupedSequence("roots");
        d_app.getComponents(IDataModel.class).forEach(dm -> dm.addTreeRoots(md, roots));
        DefaultMutableTreeNode top = new DefaultMutableTreeNode();
        roots.getItems().forEach(r -> top.add(node(r)));
        // Replacing the root clears the tree's selection, which must not clear the model's
        // selection.
        d_syncing = true;
        ((DefaultTreeModel) getModel()).setRoot(top);
        // getRowCount is read on each pass, so rows revealed by expandRow are visited in the same
        // loop. For example, expanding root A at row 0 makes its members rows 1 to n, which are
        // checked next.
        for (int row = 0; row < getRowCount(); row++)
        {
            Object obj = ((DefaultMutableTreeNode) getPathForRow(row).getLastPathComponent()).getUserObject();
            if (expanded.contains(obj) || roots.getItems().contains(obj))
                expandRow(row);
        }
        d_syncing = false;
        showSelection(md.selection.getSelected(Object.class));
    }

    private static DefaultMutableTreeNode node(Object obj)
    {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(obj);
        // Members that are composites get their own subtrees, to any depth.
        if (obj instanceof Composite<?> c)
            c.getMembers().forEach(m -> node.add(node(m)));
        return node;
    }

    private void showSelection(Set<Object> selected)
    {
        Collection<TreePath> paths = new ArrayList<>();
        Enumeration<?> all = ((DefaultMutableTreeNode) getModel().getRoot()).depthFirstEnumeration();
        while (all.hasMoreElements())
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) all.nextElement();
            // Every node is visited, so an object shown in several places is selected at each of
            // them.
            if (node.getUserObject() != null && selected.contains(node.getUserObject()))
                paths.add(new TreePath(node.getPath()));
        }
        d_syncing = true;
        setSelectionPaths(paths.toArray(new TreePath[0]));
        d_syncing = false;
    }

    @Override
    public void update(Events events)
    {
        // Events raised while the tree is syncing are ignored; any other event rebuilds the whole
        // tree.
        if (d_syncing)
            return;
        rebuild();
    }
}
