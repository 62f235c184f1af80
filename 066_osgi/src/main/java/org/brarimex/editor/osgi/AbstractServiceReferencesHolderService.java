package org.brarimex.editor.osgi;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds data and services for a given {@code ServiceReference}.<br/>
 * <br/>
 * The service is created/returned on request.
 *
 * @param <T> type of the service object
 */
public abstract class AbstractServiceReferencesHolderService<T> {

    /**
     * Message for an assignability issue when retrieving a service.
     */
    private static final String CANNOT_FIND_ASSIGNABLE_SERVICE = "Cannot find service assignable from the class: ";

    /**
     * Message indicating that a service was not found based on the {@code representingClass} property
     */
    private static final String CANNOT_FIND_SERVICE_FOR_CLASS_NAME = "Cannot find service for the class name: ";

    private static final Logger LOG = LoggerFactory.getLogger(AbstractServiceReferencesHolderService.class);

    /**
     * Name of a bundle descriptor property associated with a class
     */
    private static final String REPRESENTING_CLASS_PROPERTY = "representingClass";

    /**
     * Message for a null parameter.
     */
    protected static final String NULL_PARAM = "Null parameter";

    /**
     * The OSGi bundle context associated with this holder's lifecycle
     */
    private BundleContext _bundleContext;

    /**
     * Map from a class name to the referenced service
     */
    private Map<String, ServiceReference<T>> _serviceReferences;

    /**
     * Map from a class name to the service instance
     */
    private Map<String, T> _services;

    /**
     * Constructor. This holder is initialized with new, empty maps for the references and services
     */
    protected AbstractServiceReferencesHolderService() {
        // Both maps start as synchronized wrappers, so single get/put/remove calls are atomic even
        // where the caller holds no lock on this holder.
        this(null /* serviceReferences */, null /* services */);
    }

    /**
     * Constructor; initializes this holder with the given maps - or new, empty maps if the arguments are null.
     *
     * @param serviceReferences Map<String, ServiceReference<T>>
     * @param services          Map<String, T>
     */
    protected AbstractServiceReferencesHolderService(Map<String, ServiceReference<T>> serviceReferences,
            Map<String, T> services) {
        if (serviceReferences == null) {
            serviceReferences = Collections.synchronizedMap(new HashMap<String, ServiceReference<T>>());
        }

        if (services == null) {
            services = Collections.synchronizedMap(new HashMap<String, T>());
        }

        setServiceReferences(serviceReferences);
        setServices(services);
    }

    /**
     * Gets the service based on the class. It is created on request when necessary from the {@code ServiceReference}.
     *
     * @param clazz Class<? extends T>
     * @return T
     * @throws IllegalArgumentException
     */
    public T getService(Class<? extends T> clazz) {
        if (clazz == null) {
            throw new IllegalArgumentException(NULL_PARAM);
        }

        // Services are keyed by the binary class name, so the key must match the
        // "representingClass" property value exactly, for example "a.b.Outer$Inner" for a nested
        // class.
        String className = clazz.getName();

        T service = getServicesInternal().get(className);

        // The lookup, the getService call and the put are not synchronized together, so two
        // threads may both obtain the service for the same reference; the later put wins.
        if (service == null) {
            ServiceReference<T> reference = getServiceReferences().get(className);

            if (reference != null) {
                // The framework counts each getService call per bundle; this holder never releases
                // the service when an entry is dropped.
                service = getBundleContext().getService(reference);

                // store the service for later use
                getServicesInternal().put(className, service);
            }
        }

        // A missing service is only logged and null is returned, while a service of the wrong type
        // throws, so callers must handle both outcomes.
        if (service == null) {
            LOG.error(CANNOT_FIND_SERVICE_FOR_CLASS_NAME + "{}", clazz);
        } else if (!clazz.isInstance(service)) {
            throw new IllegalArgumentException(CANNOT_FIND_ASSIGNABLE_SERVICE + clazz);
        }

        return service;
    }

    /**
     * Gets a copy of this holder's services
     *
     * @return Map<String, T>
     */
    public synchronized Map<String, T> getServices() {
        // The copy is taken under this holder's lock, the same lock that add and remove take, so
        // it never observes half of a reference change.
        return new HashMap<String, T>(getServicesInternal());
    }

    /**
     * Getter
     *
     * @return BundleContext
     */
    private BundleContext getBundleContext() {
        return _bundleContext;
    }

    /**
     * Getter
     *
     * @return Map<String, ServiceReference<T>>
     */
    private synchronized Map<String, ServiceReference<T>> getServiceReferences() {
        return _serviceReferences;
    }

    /**
     * Getter
     *
     * @return Map<String, T>
     */
    private Map<String, T> getServicesInternal() {
        return _services;
    }

    /**
     * Setter
     *
     * @param bundleContext org.osgi.framework.BundleContext
     */
    private void setBundleContext(BundleContext bundleContext) {
        _bundleContext = bundleContext;
    }

    /**
     * Setter
     *
     * @param serviceReferences Map<String, ServiceReference<T>>
     */
    private synchronized void setServiceReferences(Map<String, ServiceReference<T>> serviceReferences) {
        _serviceReferences = serviceReferences;
    }

    /**
     * Setter
     *
     * @param services Map<String, T>
     */
    private synchronized void setServices(Map<String, T> services) {
        _services = services;
    }

    /**
     * Extending class's activate method; simply stores the given bundle context for later use.
     *
     * @param bundleContext
     */
    protected void activate(BundleContext bundleContext) {
        setBundleContext(bundleContext);
    }

    /**
     * Extending class's {@code addService(ServiceReference)} method. Obtains the "representingClass" property of the
     * given service reference and adds the reference to this holder's map.
     *
     * @param reference ServiceReference<T>
     */
    protected synchronized void addServiceReference(ServiceReference<T> reference) {
        // A non-String value under this property throws ClassCastException here.
        String clazz = (String) reference.getProperty(REPRESENTING_CLASS_PROPERTY);

        if (clazz == null || clazz.isEmpty()) {
            LOG.error("Missing property: " + REPRESENTING_CLASS_PROPERTY);
        } else {
            // store the service reference
            getServiceReferences().put(clazz, reference);

            // remove any existing service for this class
            getServicesInternal().remove(clazz);
        }
    }

    /**
     * Extending class's {@code removeService(ServiceReference)} method. Obtains the "representingClass" property of the
     * given service and removes the reference to it in this holder's map.
     *
     * @param reference ServiceReference<T>
     */
    protected synchronized void removeServiceReference(ServiceReference<T> reference) {
        String clazz = (String) reference.getProperty(REPRESENTING_CLASS_PROPERTY);

        if (clazz == null || clazz.isEmpty()) {
            // A reference without the property was never stored by addServiceReference, so there
            // is nothing to remove; only the error is logged.
            LOG.error("Missing property:  " + REPRESENTING_CLASS_PROPERTY);
        } else {
            getServiceReferences().remove(clazz);

            getServicesInternal().remove(clazz);
        }
    }
}
