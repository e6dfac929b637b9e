// Stand-in for the maker's library class thunderheadeng.util.LinkedIdentityHashMap, written from its callers here.
package thunderheadeng.util;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

/** A map that compares keys by identity and iterates in insertion order. */
public class LinkedIdentityHashMap<K, V> extends AbstractMap<K, V>
{
    private record Id(Object k)
    {
        @Override
        public boolean equals(Object o) { return o instanceof Id && ((Id) o).k == k; }

        @Override
        public int hashCode() { return System.identityHashCode(k); }
    }

    private final LinkedHashMap<Id, Entry<K, V>> d_map = new LinkedHashMap<>();

    @Override
    public V put(K key, V val)
    {
        Entry<K, V> e = d_map.get(new Id(key));
        if (e != null) return e.setValue(val);
        d_map.put(new Id(key), new SimpleEntry<>(key, val));
        return null;
    }

    @Override
    public V get(Object key)
    {
        Entry<K, V> e = d_map.get(new Id(key));
        return (e == null) ? null : e.getValue();
    }

    @Override
    public boolean containsKey(Object key) { return d_map.containsKey(new Id(key)); }

    @Override
    public V remove(Object key)
    {
        Entry<K, V> e = d_map.remove(new Id(key));
        return (e == null) ? null : e.getValue();
    }

    @Override
    public void clear() { d_map.clear(); }

    @Override
    public Set<Entry<K, V>> entrySet()
    {
        return new AbstractSet<>()
        {
            @Override
            public Iterator<Entry<K, V>> iterator() { return d_map.values().iterator(); }

            @Override
            public int size() { return d_map.size(); }
        };
    }
}
