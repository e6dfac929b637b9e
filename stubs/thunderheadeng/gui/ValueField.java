// Stand-in for the maker's library class thunderheadeng.gui.ValueField, written from its callers here.
package thunderheadeng.gui;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.JFormattedTextField;
import javax.swing.UIManager;

/**
 * A formatted text field holding a value of type T. Text the formatter rejects is shown red and
 * kept until fixed (the value stays the last valid one). Any change of value marks the field
 * (and its Modifiable container) modified; an edit the user commits (Enter, leaving the field)
 * that changes the value also tells the value-commit listeners.
 */
public class ValueField<T> extends JFormattedTextField implements Modifiable {
    private static final long serialVersionUID = 1L;

    private final List<ActionListener> d_commitListeners = new ArrayList<>();

    public ValueField(AbstractFormatterFactory factory, T value) {
        super(factory, value);
        setFocusLostBehavior(COMMIT);
        addPropertyChangeListener("value", e -> setModified(true));
        addPropertyChangeListener("editValid", e -> setForeground(isEditValid()
                ? UIManager.getColor("FormattedTextField.foreground") : Color.RED));
    }

    @Override
    @SuppressWarnings("unchecked")
    public T getValue() {
        return (T) super.getValue();
    }

    /** Same as setValue, typed. */
    public void setTypedValue(T value) {
        setValue(value);
    }

    /** Listeners hear (with an ActionEvent) of each user commit that changes the value. */
    public void addValueCommitListener(ActionListener l) {
        d_commitListeners.add(l);
    }

    @Override
    public void commitEdit() throws ParseException {
        Object old = super.getValue();
        super.commitEdit();
        if (!Objects.equals(old, super.getValue())) {
            ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "commit");
            for (ActionListener l : new ArrayList<>(d_commitListeners))
                l.actionPerformed(e);
        }
    }

    /** False (with a message if {@code showWarn}) while the text does not parse. */
    public boolean validateData(boolean showWarn, boolean allowModify) {
        if (!isEditValid() && showWarn)
            guiDialog.showInvalidEntryMessage(this, "Invalid entry: " + getText());
        return isEditValid();
    }
}
