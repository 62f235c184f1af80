/*
 * Carries a webapp's resource locations and a mutable property map that callers fill through the
 * returned reference.
 */
package org.brarimex.editor.webserver.services;

import java.util.HashMap;
import java.util.Map;

public class WebappConfiguration {
    private String[] _resourceLocations;

    private final Map<String, Object> _webappProperties = new HashMap<>();

    /**
     * Null until setResourceLocations is called.
     */
    public String[] getResourceLocations() {
        return _resourceLocations;
    }

    public Map<String, Object> getWebappProperties() {
        return _webappProperties;
    }

    public void setResourceLocations(String... resourceLocations) {
        _resourceLocations = resourceLocations;
    }
}
