// Stand-in for the maker's library class thunderheadeng.gui.guiComboBox, written from its callers here.
package thunderheadeng.gui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * A combo box whose item list can be replaced as a whole; a change of selection marks it (and
 * its Modifiable container) modified.
 */
public class guiComboBox<E> extends JComboBox<E> implements Modifiable {
    private static final long serialVersionUID = 1L;

    public guiComboBox() {
        addItemListener(e -> setModified(true));
    }

    public guiComboBox(E[] items) {
        super(items);
        addItemListener(e -> setModified(true));
    }

    /** Replaces the items (copied into a Vector handed to {@link #setItems(Vector)}). */
    public void setItems(Collection<? extends E> items) {
        setItems(new Vector<E>(items));
    }

    /** Replaces the items, keeping the selected item if it is still among them. */
    public void setItems(Vector<? extends E> items) {
        Object sel = getSelectedItem();
        DefaultComboBoxModel<E> model = new DefaultComboBoxModel<>(new Vector<E>(items));
        if (items.contains(sel))
            model.setSelectedItem(sel);
        setModel(model);
    }

    /** The selected item, typed by the items' type. */
    @Override
    @SuppressWarnings("unchecked")
    public E getSelectedItem() {
        return (E) super.getSelectedItem();
    }

    /** The items, in list order. */
    public List<E> getAllItems() {
        List<E> items = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++)
            items.add(getItemAt(i));
        return items;
    }
}
