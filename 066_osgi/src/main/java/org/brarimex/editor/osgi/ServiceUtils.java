/*
 * Static wrappers around BundleContext service calls that guard against null arguments and, when
 * trace logging is on, time the lookups. getServiceReferences finds references by class and
 * filter. getService obtains the object for one reference, and ungetService releases it. The
 * listener methods add or remove a ServiceListener on the given context.
 */
package org.brarimex.editor.osgi;

import java.util.Collection;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceUtils {

    private static final Logger LOG = LoggerFactory.getLogger(ServiceUtils.class);

    /**
     * Exclusively used in order to prevent utility class from instantiating 
     */
    private ServiceUtils() {
        throw new IllegalStateException("Utility class");
    }
    
    /**
     * Returns null without calling the framework when either argument is null. The clock is read
     * only when trace is enabled, so the normal path skips the timing.
     */
    @SuppressWarnings("unchecked")
    public static <S> S getService(ServiceReference<S> reference, BundleContext context) {
        S service = null;

        if (reference == null || context == null) {
            return service;
        }

        long start = 0;

        if (LOG.isTraceEnabled()) {
            start = System.currentTimeMillis();
        }

        service = context.getService(reference);

        if (LOG.isTraceEnabled()) {
            LOG.trace("getService type: {} time[ms] {}", service.getClass(), System.currentTimeMillis() - start);
        }

        return service;
    }

    /**
     * A null class is reported as an InvalidSyntaxException carrying the filter. Per the OSGi API,
     * a null filter matches every service of the class.
     */
    public static <S> Collection<ServiceReference<S>> getServiceReferences(Class<S> clazz, String filter, BundleContext context)
            throws InvalidSyntaxException {
        if (clazz == null) {
            throw new InvalidSyntaxException("class is not specified", filter);
        }

        long start = 0;

        if (LOG.isTraceEnabled()) {
            start = System.currentTimeMillis();
        }

        Collection<ServiceReference<S>> services = context.getServiceReferences(clazz, filter);

        if (LOG.isTraceEnabled()) {
            LOG.trace("getServiceReferences time[ms] {}", System.currentTimeMillis() - start);
        }

        // A null or empty result is logged as an error and turned into null, so callers must check
        // for null rather than for an empty collection.
        if (services != null && !services.isEmpty()) {
            int count = services.size();

            if (LOG.isTraceEnabled()) {
                LOG.trace(String.format("found %d service references %s, filter %s", count, clazz, filter));
            }
        } else {
            LOG.error("No service {} found",clazz);

            return null;
        }

        return services;
    }

    /**
     * A null context or listener is reported as an InvalidSyntaxException with no filter. The
     * filter itself is passed on unchecked, and addServiceListener throws the same exception type
     * if the filter is malformed.
     */
    public static void registerServiceListener(ServiceListener listener, String filter, BundleContext context)
            throws InvalidSyntaxException {
        if (context == null) {
            throw new InvalidSyntaxException("Context is not specified", null);
        } else if (listener == null) {
            throw new InvalidSyntaxException("Listener is not specified", null);
        }

        context.addServiceListener(listener, filter);
    }

    /**
     * Returns false for null arguments. Otherwise it returns what BundleContext.ungetService
     * reports, which is false when the context's bundle was not using the service.
     */
    public static <S> boolean ungetService(ServiceReference<S> reference, BundleContext context) {
        boolean removed = false;

        if (reference == null || context == null) {
            return removed;
        }

        removed = context.ungetService(reference);

        return removed;
    }

    /**
     * A null context is only logged and the call returns. The listener is passed on unchanged.
     */
    public static void unregisterServiceListener(ServiceListener listener, BundleContext context) {
        if (context == null) {
            LOG.error("Null bundle context parameter");

            return;
        }

        context.removeServiceListener(listener);
    }
}
