/*
 * Writes a model file. The constructor writes the header (current format version, TECI version and
 * a fixed revision string), and writeModel serializes the model after it, in the order EvdatorOIS
 * reads them back. Property calls are delegated to a private PropertySet that is never written to
 * the stream.
 */
package evdator.io;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import thunderheadeng.util.IPropertySet;
import thunderheadeng.util.PropertySet;

import evdator.data.EvdatorData;

/**
 * Class used for writing out data (e.g. models) to file.
 */
public class MerlinOOS extends ObjectOutputStream implements IPropertySet
{
    private final PropertySet d_props = new PropertySet();
    //------------------------------------------------------------------------------------------
    public MerlinOOS(OutputStream out) throws IOException
    {
        super(out);
        // Version.curr() is the last enum constant, so files are stamped 207.
        writeInt(EvdatorIO.Version.curr().num); // write our version
        writeInt(EvdatorIO.TECI_VERSION); // write teci version
        writeObject("2023.2.1211"); // write model revision
    }
    //------------------------------------------------------------------------------------------
    public boolean writeModel(EvdatorData md) throws IOException
    {
        // The result is always true. Write failures surface as IOException instead.
        writeObject(md);
        return true;
    }
    //------------------------------------------------------------------------------------------
    @Override
    public <T>void set(Prop<T> prop, T val) { d_props.set(prop, val); }

    @Override
    public <T> void remove(Prop<T> prop) { d_props.remove(prop); }

    @Override
    public <T> T get(Prop<T> prop)
    {
        return d_props.get(prop);
    }

    @Override
    public <T> boolean isDefined(Prop<T> prop) { return d_props.isDefined(prop); }
    //------------------------------------------------------------------------------------------
}
