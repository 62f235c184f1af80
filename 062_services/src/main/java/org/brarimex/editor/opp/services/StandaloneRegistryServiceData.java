/*
 * Keeps a string-to-string map created once in the constructor as a synchronized HashMap.
 */
package org.brarimex.editor.opp.services;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds information about the Standalone windows of the Editor.
 */
public class StandaloneRegistryServiceData {

    private Map<String, String> _standaloneWindowsData;

    public StandaloneRegistryServiceData() {
        setStandaloneWindowsData(Collections.synchronizedMap(new HashMap<String, String>()));
    }

    /**
     * Single map calls lock the map, but callers iterating it must synchronize on the returned map
     * themselves.
     */
    public Map<String, String> getStandaloneWindowsData() {
        return _standaloneWindowsData;
    }

    /**
     * Private, so the map instance cannot be replaced from outside.
     */
    private void setStandaloneWindowsData(
            Map<String, String> standaloneWindowsData) {
        _standaloneWindowsData = standaloneWindowsData;
    }

}
