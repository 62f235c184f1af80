/*
 * Holds one map from connector id to TerminologyData, created in the constructor and exposed
 * directly, so every caller shares and mutates that same map.
 */
package org.brarimex.editor.terminologyadmin;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.terminologyadmin.services.TerminologyData;

public class TerminologyConnectorRegistryData {

    /**
     * Wrapped with Collections.synchronizedMap, so single operations are synchronized, but
     * iterating its key set requires synchronizing on the map.
     */
    private Map<String, TerminologyData> _terminologyConnectorsDatas;

    public TerminologyConnectorRegistryData() {

        setTerminologyConnectorsDatas(
                Collections.synchronizedMap(new HashMap<String, TerminologyData>()));
    }

    public Map<String, TerminologyData> getTerminologyConnectorsDatas() {
        return _terminologyConnectorsDatas;
    }

    private void setTerminologyConnectorsDatas(
            Map<String, TerminologyData> terminologyConnectors) {
        _terminologyConnectorsDatas = terminologyConnectors;
    }
}
