// Stand-in for the maker's library class thunderheadeng.gui.guiDoubleField, written from its callers here.
package thunderheadeng.gui;

import java.text.ParseException;

import thunderheadeng.util.Global;

/** A field holding a Double. */
public class guiDoubleField extends guiValueField<Double> {
    private static final long serialVersionUID = 1L;

    public guiDoubleField() {
        this(0);
    }

    public guiDoubleField(double value) {
        init(value);
    }

    @Override
    protected Double parse(String text) throws ParseException {
        return parseDouble(text);
    }

    @Override
    protected String toString(Double value, int digits) {
        return Global.format(value, digits);
    }
}
