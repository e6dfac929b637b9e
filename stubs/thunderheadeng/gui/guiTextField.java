// Stand-in for the maker's library class thunderheadeng.gui.guiTextField, written from its callers here.
package thunderheadeng.gui;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** A text field whose value is its text; every change marks its Modifiable container modified. */
public class guiTextField extends JTextField {
    private static final long serialVersionUID = 1L;

    public guiTextField() {
        this("");
    }

    public guiTextField(String text) {
        super(text, 10);
        getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                Modifiable.markAncestor(guiTextField.this);
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                Modifiable.markAncestor(guiTextField.this);
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
            }
        });
    }

    public String getValue() {
        return getText();
    }

    public void setValue(String text) {
        setText(text);
    }
}
