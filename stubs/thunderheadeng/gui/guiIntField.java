// Stand-in for the maker's library class thunderheadeng.gui.guiIntField, written from its callers here.
package thunderheadeng.gui;

import java.text.ParseException;

/** A field holding an Integer. */
public class guiIntField extends guiValueField<Integer> {
    private static final long serialVersionUID = 1L;

    public guiIntField(int value) {
        init(value);
    }

    @Override
    protected Integer parse(String text) throws ParseException {
        try {
            return Integer.valueOf(text);
        } catch (NumberFormatException e) {
            throw new ParseException(text, 0);
        }
    }

    @Override
    protected String toString(Integer value, int digits) {
        return value.toString();
    }
}
