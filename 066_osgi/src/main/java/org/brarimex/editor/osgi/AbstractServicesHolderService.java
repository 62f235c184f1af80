package org.brarimex.editor.osgi;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Holds data about registered services. 'ServiceData' holds data of specific service instance - service and map of service properties.
 * 
 * @param <T> type of the service object 
 */
public abstract class AbstractServicesHolderService<T> {

    private Map<T, ServiceData<T>> _servicesData;

    /**
     * Constructor. Creates map of services and their properties.
     */
    protected AbstractServicesHolderService() {
        // Services are keys, so an equal service added twice keeps only the latest properties.
        setServicesData(Collections.synchronizedMap(new HashMap<T, ServiceData<T>>()));
    }

    /**
     * Allows to obtain {@code Optional} {@code Service} object of one of the held services
     * 
     * @return {@code Optional} with service object, empty if no service is held
     */
    public Optional<T> getOptionalService() {
        // Which service is returned when several are held depends on HashMap iteration order and
        // is not stable; the empty check and the read are separate calls, so a concurrent removal
        // between them makes next() throw.
        return getServicesDataInternal().isEmpty() ? Optional.empty() : Optional.of(getServicesDataInternal().keySet().iterator().next());
    }
    
    /**
     * @return Set<T> contains service object instance
     */
    public Set<T> getServices() {
        return new HashSet<T>(getServicesDataInternal().keySet());
    }

    /**
     * @return map of service data. Where ServiceData contains  service object and map of service properties
     */
    public Map<T, ServiceData<T>> getServicesData() {
        // Copies the map only; the ServiceData values are shared with this holder.
        return new HashMap<T, ServiceData<T>>(getServicesDataInternal());
    }

    /**
     * Getter.
     * 
     * @return {@code Map<T, ServiceData<T>>}
     */
    private Map<T, ServiceData<T>> getServicesDataInternal() {
        return _servicesData;
    }

    /**
     * Setter.
     * 
     * @param servicesData
     */
    private void setServicesData(Map<T, ServiceData<T>> servicesData) {
        _servicesData = servicesData;
    }

    /**
     * Adds service and its properties to the map.
     *
     * @param service {@code T}
     * @param properties Map of the service's properties
     */
    protected synchronized void addService(T service, Map<Object, Object> properties) {
        getServicesDataInternal().put(service, new ServiceData<T>(service, properties));
    }

    /**
     * Removes service from the map in case of removing the service from the OSGi framework.
     *
     * @param service
     */
    protected synchronized void removeService(T service) {
        getServicesDataInternal().remove(service);
    }
}
