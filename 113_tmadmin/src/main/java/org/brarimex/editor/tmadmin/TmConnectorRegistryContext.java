/*
 * Holds the TM registry data under string keys in a synchronized HashMap created at construction.
 * getTmData returns that live map, so callers read and change it directly.
 */
package org.brarimex.editor.tmadmin;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.tmadmin.services.TmRegistryData;

public class TmConnectorRegistryContext {

    private Map<String, TmRegistryData> _tmData;

    public TmConnectorRegistryContext() {
        setTmData(Collections.synchronizedMap(new HashMap<String, TmRegistryData>()));
    }

    public Map<String, TmRegistryData> getTmData() {
        return _tmData;
    }

    private void setTmData(final Map<String, TmRegistryData> tmData) {
        _tmData = tmData;
    }
}
