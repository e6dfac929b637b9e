package evdator.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.function.Consumer;

import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;

import thunderheadeng.gui.IEditor;
import thunderheadeng.gui.guiDialog;

import evdator.data.EvdatorData;

/**
 * A dialog that lists a manager's items beside an editor of the selected one, with the
 * subclass's actions (new, rename, delete...) as buttons under the list. The edits of the item
 * shown are committed before another is shown and when the dialog closes.
 *
 * @param <T> the items
 * @param <M> the manager that supplies them
 */
public class ManagerDlg<T, M extends ManagerDlg.IManager<T>> extends guiDialog
{
    private static final long serialVersionUID = 1L;

    /** The source of the items listed. */
    public interface IManager<T>
    {
        /** The items in the order listed. */
        Collection<T> getSorted();
    }

    /** The subclass's actions, shown as buttons once {@link #init} has run. */
    protected Action[] d_actions;

    private final ItemList d_list = new ItemList();
    private EvdatorData d_data;
    private IEditor<T> d_editor;
    /** The item the editor shows. */
    private T d_current;
    private boolean d_built;

    public ManagerDlg(JFrame owner, String title, Class<T> itemClass)
    {
        super(owner, title, OK);
        // The window listener decides whether to close, so invalid edits keep the dialog open.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                if (preSave())
                    dispose();
            }
        });
    }

    /** Shows the manager's items; the first call also lays out the list, the action buttons and the editor. */
    public void init(EvdatorData data, M manager, IEditor<T> editor, Action[] actions)
    {
        d_data = data;
        d_editor = editor;
        // Later calls replace the data and the editor but not the laid-out list, buttons or editor
        // panel. Their actions are not shown.
        if (!d_built)
        {
            d_built = true;
            JPanel buttons = new JPanel(new GridLayout(0, 1, 0, 4));
            for (Action a : actions)
                buttons.add(new JButton(a));
            JScrollPane scroll = new JScrollPane(d_list);
            scroll.setPreferredSize(new Dimension(180, 300));
            JPanel left = new JPanel(new BorderLayout(0, 6));
            left.setBorder(new EmptyBorder(0, 0, 0, 8));
            left.add(scroll, BorderLayout.CENTER);
            left.add(buttons, BorderLayout.SOUTH);
            getDialogPane().add(left, BorderLayout.WEST);
            getDialogPane().add(editor.getEditorPanel(), BorderLayout.CENTER);
        }
        // The list is refilled, keeping the selected item if it is still there.
        d_list.updateModelView(manager);
    }

    /** Shows {@code node} in the editor, then hands it to {@code onInit}. */
    public static <T> void defaultInit(IEditor<T> editor, T node, Consumer<T> onInit)
    {
        editor.init(node);
        onInit.accept(node);
    }

    public ItemList getList() { return d_list; }

    public EvdatorData getMerlinData() { return d_data; }

    /**
     * Commits the editor's changes to the item shown, if there are any and they are valid
     * (else the problem is shown); false if they are not valid.
     */
    public boolean preSave()
    {
        // Nothing to save when there is no editor, no item shown or no change.
        if (d_editor == null || d_current == null || !d_editor.isModified())
            return true;
        // The editor panel shows the problem itself and leaves the item unchanged.
        if (!d_editor.getEditorPanel().validateData(true, true))
            return false;
        d_editor.commit(d_current);
        // The committed edit may change how the item is listed.
        d_list.repaint();
        return true;
    }

    /** Sets the enabled state of the actions; called when the selection changes. */
    public void updateActions() { }

    /** OK closes the dialog once the edits are saved. */
    @Override
    public boolean validateData(boolean showWarn, boolean allowModify) { return preSave(); }

    /** A user's choice of another item saves the edits of the one shown (or, if they are invalid, keeps it) and shows it. */
    private void selectionChanged()
    {
        T sel = d_list.getSelectedValue();
        // Choosing the item already shown, as when a failed save restores it, does nothing.
        if (sel == d_current)
            return;
        if (!preSave())
        {
            // Restored quietly, so it does not call this method again.
            d_list.select(d_current);
            return;
        }
        d_current = sel;
        if (d_editor != null)
            d_editor.init(sel);
        updateActions();
    }

    /** The list of items. Selecting from code does not change the editor: the caller shows the item. */
    public class ItemList extends JList<T>
    {
        private static final long serialVersionUID = 1L;

        private final DefaultListModel<T> d_model = new DefaultListModel<>();
        /**
         * While set, selection events from code do not reach selectionChanged.
         */
        private boolean d_quiet;

        ItemList()
        {
            setModel(d_model);
            setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            addListSelectionListener(e -> {
                // Intermediate events, as during a drag, are skipped.
                if (!e.getValueIsAdjusting() && !d_quiet)
                    selectionChanged();
            });
        }

        /** Selects the item (none if null or not listed). */
        public void select(T item)
        {
            d_quiet = true;
            try
            {
                clearSelection();
                if (item != null)
                    setSelectedValue(item, true);
                // The item shown follows the list without reinitialising the editor. An item not
                // listed leaves none shown.
                d_current = getSelectedValue();
            }
            finally
            {
                d_quiet = false;
            }
            updateActions();
        }

        /** Selects the item at the index (none if out of range). */
        public void select(int ix) { select(ix >= 0 && ix < d_model.size() ? d_model.get(ix) : null); }

        public T getSelectedItem() { return getSelectedValue(); }

        public int getSelectedIx() { return getSelectedIndex(); }

        /** Lists the manager's items again, keeping the selected one if it is still there. */
        public void updateModelView(M manager)
        {
            T sel = getSelectedValue();
            d_quiet = true;
            try
            {
                d_model.clear();
                // The refill fires selection events, which are suppressed; select then restores
                // the old item by equality.
                manager.getSorted().forEach(d_model::addElement);
            }
            finally
            {
                d_quiet = false;
            }
            select(sel);
        }
    }
}
