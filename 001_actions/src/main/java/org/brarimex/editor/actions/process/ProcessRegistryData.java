/*
 * Keeps process items keyed by id in a synchronized map that is returned itself, so callers share
 * it; iterating it still needs a block synchronized on the map.
 */
package org.brarimex.editor.actions.process;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.services.ProcessItem;

public class ProcessRegistryData {

    protected static final int MAP_SIZE = 32;

    private final Map<String, ProcessItem> _processItems = Collections
            .synchronizedMap(new HashMap<String, ProcessItem>());

    public Map<String, ProcessItem> getProcessItems() {
        return _processItems;
    }
}
