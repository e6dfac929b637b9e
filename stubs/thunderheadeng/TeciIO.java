// Stand-in for the maker's library class thunderheadeng.TeciIO, written from its callers here.
package thunderheadeng;

import java.io.ObjectStreamClass;

/** Maps library types of older model streams; the stand-in library has renamed none, so all pass through. */
public class TeciIO
{
    public TeciIO(int teciVersion) { }

    /** The class to load for a stream class; null = not handled. */
    public Class<?> resolveClass(ObjectStreamClass osc) { return null; }

    /** Sees every object read; returns it unchanged. */
    public Object resolveObject(Object obj) { return obj; }
}
