// Stand-in for the maker's library class thunderheadeng.gui.guiValueField, written from its callers here.
package thunderheadeng.gui;

import java.text.DecimalFormatSymbols;
import java.text.ParseException;

import javax.swing.text.DefaultFormatterFactory;

import thunderheadeng.gui.format.AFormat;

/**
 * A value field whose subclass parses and formats the text. When not focused the value is shown
 * short (6 significant digits for numbers); while editing, in full.
 */
public abstract class guiValueField<T> extends ValueField<T> {
    private static final long serialVersionUID = 1L;

    /** Starts empty (value null); subclasses then set their initial value with {@link #init}. */
    protected guiValueField() {
        super(null, null);
        setFormatterFactory(new DefaultFormatterFactory(formatter(15), formatter(6)));
        setColumns(8);
    }

    private guiFormattedFld.Formatter<T> formatter(int digits) {
        return new guiFormattedFld.Formatter<>(new AFormat<T>() {
            private static final long serialVersionUID = 1L;

            @Override
            protected T parse(String text) throws ParseException {
                return guiValueField.this.parse(text.trim());
            }

            @Override
            protected String toString(T value) {
                return value == null ? "" : guiValueField.this.toString(value, digits);
            }
        });
    }

    /** Sets the value without marking the field modified. */
    protected void init(T value) {
        setValue(value);
        setModified(false);
    }

    /** The value of the (trimmed) text; throws if it is not a valid value. */
    protected abstract T parse(String text) throws ParseException;

    /** The text of a non-null value, numbers to {@code digits} significant digits. */
    protected abstract String toString(T value, int digits);

    /** A number in the default locale's notation (an exponent is allowed, e.g. 1e-5). */
    protected static double parseDouble(String text) throws ParseException {
        try {
            return Double.parseDouble(text.replace(DecimalFormatSymbols.getInstance().getDecimalSeparator(), '.'));
        } catch (NumberFormatException e) {
            throw new ParseException(text, 0);
        }
    }
}
