// Stand-in for the maker's library class thunderheadeng.gui.format.AFormat, written from its callers here.
package thunderheadeng.gui.format;

import java.io.Serializable;
import java.text.ParseException;

/** Text form of values of type T: subclasses parse and format; null is a value like any other. */
public abstract class AFormat<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    protected abstract T parse(String text) throws ParseException;

    protected abstract String toString(T value);

    public final T stringToValue(String text) throws ParseException {
        return parse(text);
    }

    public final String valueToString(T value) {
        return toString(value);
    }
}
