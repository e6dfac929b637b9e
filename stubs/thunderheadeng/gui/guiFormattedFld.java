// Stand-in for the maker's library class thunderheadeng.gui.guiFormattedFld, written from its callers here.
package thunderheadeng.gui;

import java.text.ParseException;

import javax.swing.text.DefaultFormatter;

import thunderheadeng.gui.format.AFormat;

/** Holds the formatter that lets a formatted text field edit values through an {@link AFormat}. */
public final class guiFormattedFld {
    private guiFormattedFld() {
    }

    /** A formatter for formatted text fields that parses and formats with an AFormat. */
    public static class Formatter<T> extends DefaultFormatter {
        private static final long serialVersionUID = 1L;

        private final AFormat<T> d_format;
        private boolean d_nullAllowed;

        public Formatter(AFormat<T> format) {
            d_format = format;
            setOverwriteMode(false);
        }

        /** If true, blank text is the value null instead of being parsed. */
        public void setNullAllowed(boolean allowed) {
            d_nullAllowed = allowed;
        }

        @Override
        public Object stringToValue(String text) throws ParseException {
            return d_nullAllowed && text.isBlank() ? null : d_format.stringToValue(text);
        }

        @Override
        @SuppressWarnings("unchecked")
        public String valueToString(Object value) {
            return d_format.valueToString((T) value);
        }
    }
}
