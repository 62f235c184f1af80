/*
 * A small key-value store whose get and set both lock the instance, so calls from several threads
 * never run inside the map at the same time.
 */
package org.brarimex.editor.context.holder;

import java.util.HashMap;
import java.util.Map;

public class TemporaryContext {

    private Map<Object, Object> _map;

    public TemporaryContext() {
        setMap(new HashMap<Object, Object>());
    }

    public synchronized Object getItem(Object key) {
        return getMap().get(key);
    }

    /**
     * Putting an existing key replaces its item, and getItem returns null both for a missing key
     * and for a stored null.
     */
    public synchronized void setItem(Object key, Object item) {
        getMap().put(key, item);
    }

    /*
     * ########### PRIVATE METHODS ###########
     */
    private Map<Object, Object> getMap() {
        return _map;
    }

    private void setMap(Map<Object, Object> map) {
        _map = map;
    }
}
