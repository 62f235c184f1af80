package org.brarimex.editor.commons.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps at most a given number of entries: putting a key makes it the newest, and the oldest entry
 * is dropped when the limit is passed.
 */
public class LimitedSizeMap<K, V> {

    private final Map<K, V> _limitedSizeMap;

    /**
     * A limit of 0 or less drops every entry right after it is put.
     */
    public LimitedSizeMap(int limit) {
        _limitedSizeMap = new LinkedHashMap<K, V>() {

            private static final long serialVersionUID = 1L;

            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                // Checked after each insert, so one entry at most goes per put.
                return size() > limit;
            }
        };
    }

    public V get(K key) {
        return _limitedSizeMap.get(key);
    }

    /**
     * The entries, oldest first.
     */
    public Map<K, V> getLimitedSizeMap() {
        return _limitedSizeMap;
    }

    public V put(K key, V value) {
        // Removing first moves a re-put key to the newest place. A plain put would keep its old
        // place.
        V old = _limitedSizeMap.remove(key);
        _limitedSizeMap.put(key, value);
        return old;
    }

    /**
     * Puts the entries in the map's iteration order, so its last entries are the ones kept.
     */
    public void putAll(Map<? extends K, ? extends V> map) {
        map.forEach(this::put);
    }
}
