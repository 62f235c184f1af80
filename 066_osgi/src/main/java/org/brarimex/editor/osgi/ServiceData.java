/*
 * Pairs a service object with the property map it was added with, as kept by
 * AbstractServicesHolderService for each held service.
 */
package org.brarimex.editor.osgi;

import java.util.HashMap;
import java.util.Map;

public class ServiceData<T> {

    private T _service;

    private Map<Object, Object> _serviceProperties;

    /**
     * @param service
     * @param serviceProperties 
     */
    public ServiceData(T service, Map<Object, Object> serviceProperties) {
        _service = service;
        // The given map is stored as is, so later changes the caller makes to it show through.
        _serviceProperties = serviceProperties;
    }

    /**
     * Getter.
     * 
     * @return T
     */
    public T getService() {
        return _service;
    }

    /**
     * Getter.
     * 
     * @return Map<Object, Object>
     */
    public Map<Object, Object> getServiceProperties() {
        // Returns a fresh copy on each call, so callers cannot change the stored properties
        // through the result.
        return new HashMap<>(getServicePropertiesInternal());
    }

    /**
     * Getter.
     * 
     * @return Map<Object, Object>
     */
    private Map<Object, Object> getServicePropertiesInternal() {
        return _serviceProperties;
    }
}
