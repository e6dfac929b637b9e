// Stand-in for the maker's library class thunderheadeng.TeciIO, written from its callers here.
package thunderheadeng;

import java.io.ObjectStreamClass;

/** Maps library types of older model streams; the stand-in library has renamed none, so all pass through. */
public class TeciIO
{
    private final int d_version;

    public TeciIO(int teciVersion) { d_version = teciVersion; }

    /** The class to load for a stream class of library version {@code d_version}; null = not handled. */
    public Class<?> resolveClass(ObjectStreamClass osc) { return null; }

    /** Sees every object read; returns it unchanged. */
    public Object resolveObject(Object obj) { return obj; }
}
