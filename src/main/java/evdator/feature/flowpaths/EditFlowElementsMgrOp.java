/*
 * Shows the model's flow elements in a manager dialog, the list beside the shared element editor.
 * The list is read through a manager that flattens the flow element root on each call, so it
 * follows adds and deletes. New and Duplicate both go through add, which clears the default type,
 * gives a fresh name from the root and adds the element as one undo step; Delete goes through
 * Delete.uiDelete. Each action first calls preSave and stops if it returns false, and show then
 * refreshes the list, selects an element and loads it into the editor.
 */
package evdator.feature.flowpaths;

import java.awt.event.ActionListener;
import java.util.Set;

import javax.swing.Action;

import thunderheadeng.gui.guiAction;
import thunderheadeng.util.GroupedSequence;

import evdator.EvdatorApp;
import evdator.Intl;
import evdator.actions.AMerlinOp;
import evdator.actions.AddObject;
import evdator.actions.Delete;
import evdator.actions.UIHook;
import evdator.actions.Undo;
import evdator.data.EvdatorData;
import evdator.feature.comps.IAppMenuItem;
import evdator.gui.ManagerDlg;

/**
 * Model &gt; Flow Elements...: the manager of the model's flow elements, listed beside the element
 * editor, with New, Duplicate and Delete (deleting goes through the delete handlers, so the paths
 * of a deleted element get another).
 */
public class EditFlowElementsMgrOp extends AMerlinOp implements IAppMenuItem
{
    public final UIHook uiHook = new UIHook(this, Intl.intl("Flow Elements..."));

    /**
     * Index 31 places the item within the "model" menu node.
     */
    @Override
    public void addMenuItems(GroupedSequence root) { root.getNode("model").add(31, uiHook.getMenuItem()); }

    @Override
    public void run(EvdatorApp app, EvdatorData md) { new Dlg(app, md).doModal(); }

    private static class Dlg extends ManagerDlg<FlowElement, ManagerDlg.IManager<FlowElement>>
    {
        private static final long serialVersionUID = 1L;

        private final transient EvdatorApp d_app;
        private final transient EvdatorData d_md;
        private final transient IManager<FlowElement> d_manager;
        private final transient EditFlowElementOp.Editor d_editor = new EditFlowElementOp.Editor();

        Dlg(EvdatorApp app, EvdatorData md)
        {
            super(app.getMainFrame(), Intl.intl("Flow Elements"), FlowElement.class);
            d_app = app;
            d_md = md;
            // Reads the root afresh on every call instead of keeping a list, so the view always
            // matches the model.
            d_manager = () -> FlowElementData.getRoot(md).flatten(FlowElement.class);
            // Order matters: updateActions enables indices 1 and up (Duplicate, Delete) only while
            // an item is selected, while New at index 0 stays enabled.
            d_actions = new Action[] { action("New", e -> add(new FlowElement(""))),
                action("Duplicate", e -> add(getList().getSelectedItem().clone())),
                action("Delete...", e -> delete()) };
            init(md, d_manager, d_editor, d_actions);
            // Opens on the first element in sorted order, or with no element when the model has
            // none.
            show(d_manager.getSorted().stream().findFirst().orElse(null));
        }

        private static Action action(String name, ActionListener l) { return new guiAction(Intl.intl(name), l); }

        private void show(FlowElement fe)
        {
            getList().updateModelView(d_manager);
            getList().select(fe);
            d_editor.init(fe);
        }

        /** Adds the element, a user element with a new name, as an undoable step. */
        private void add(FlowElement fe)
        {
            if (!preSave())
                return;
            FlowElementRoot root = FlowElementData.getRoot(d_md);
            // Applies to New and Duplicate alike; for a duplicate the cleared default type and new
            // name replace the values copied from the source.
            fe.set(FlowElement.DEFAULT_TYPE, null);
            fe.setName(root.nextName());
            try (EvdatorData.WriteLock lock = d_md.lockWrite())
            {
                Undo.begin(Intl.intl("New Flow Element"));
                AddObject.add(d_md, root, -1, fe);
                Undo.end(d_md);
            }
            show(fe);
        }

        private void delete()
        {
            // Refreshes only on SUCCESS, then shows the first sorted element; any other status
            // leaves the list and editor unchanged.
            if (preSave() && Delete.uiDelete(d_app, d_md, Set.of(getList().getSelectedItem()), true) == Delete.DelStatus.SUCCESS)
                show(d_manager.getSorted().stream().findFirst().orElse(null));
        }

        @Override
        public void updateActions()
        {
            // Guards calls that arrive while d_actions is still null, before the constructor has
            // assigned it.
            if (d_actions != null)
                for (int i = 1; i < d_actions.length; i++)
                    d_actions[i].setEnabled(getList().getSelectedItem() != null);
        }
    }
}
