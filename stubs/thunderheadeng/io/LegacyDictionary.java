// Stand-in for the maker's library class thunderheadeng.io.LegacyDictionary, written from its callers here.
package thunderheadeng.io;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/** Maps class names of older streams to the classes that now read them. */
public class LegacyDictionary
{
    private final int d_streamVersion;
    /** legacy name -> (version of change -> class) */
    private final Map<String, TreeMap<Integer, Class<?>>> d_map = new HashMap<>();

    public LegacyDictionary(int streamVersion) { d_streamVersion = streamVersion; }

    /** Streams older than {@code versionOfChange} read {@code legacyName} as {@code cls}. */
    public void addLegClass(int versionOfChange, String legacyName, Class<?> cls)
    {
        d_map.computeIfAbsent(legacyName, k -> new TreeMap<>()).put(versionOfChange, cls);
    }

    /** The class of the earliest change after the stream's version, or null when unmapped. */
    public Class<?> resolveClass(String name)
    {
        TreeMap<Integer, Class<?>> changes = d_map.get(name);
        Map.Entry<Integer, Class<?>> e = (changes == null) ? null : changes.higherEntry(d_streamVersion);
        return (e == null) ? null : e.getValue();
    }
}
