/*
 * Ordered collection of transcheck properties keyed by property id. Adding a property whose id is
 * already present replaces the earlier entry but keeps its original position, as LinkedHashMap
 * does.
 */
package org.brarimex.editor.transcheck.services.config;

import java.util.LinkedHashMap;
import java.util.Map;

public class TranscheckProperties {

    private final Map<String, TranscheckProperty> _transcheckProperties;

    public TranscheckProperties() {
        super();
        _transcheckProperties = new LinkedHashMap<>();
    }

    public void addTranscheckProperty(TranscheckProperty transcheckProperty) {
        getTranscheckPropertiesInternal().put(transcheckProperty.getPropertyId(), transcheckProperty);
    }

    @Override
    public TranscheckProperties clone() {
        TranscheckProperties clone = new TranscheckProperties();
        // The copy gets its own map holding the same TranscheckProperty objects, so adding to one
        // map does not affect the other, but the property objects themselves are shared.
        getTranscheckPropertiesInternal().keySet().forEach(propertyId -> {
            clone.addTranscheckProperty(getTranscheckPropertiesInternal().get(propertyId));
        });
        return clone;
    }

    public Map<String, TranscheckProperty> getTranscheckProperties() {
        // Returns a copy of the map, so callers cannot add or remove entries here; changes must go
        // through addTranscheckProperty.
        return new LinkedHashMap<>(getTranscheckPropertiesInternal());
    }

    public TranscheckProperty getTranscheckProperty(String propertyId) {
        return getTranscheckPropertiesInternal().get(propertyId);
    }

    private Map<String, TranscheckProperty> getTranscheckPropertiesInternal() {
        return _transcheckProperties;
    }
}
