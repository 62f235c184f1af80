/*
 * Stores the OSGi bundle context in a static field when the framework starts the bundle and clears
 * it on stop, so getContext returns null before start and after stop.
 */
package org.brarimex.editor.project.report.activator;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Keeps this bundle's context while the bundle runs.
 */
public class Activator implements BundleActivator {

    private static BundleContext _context;

    public static BundleContext getContext() {
        return _context;
    }

    private static void setContext(BundleContext context) {
        _context = context;
    }

    @Override
    public void start(BundleContext context) throws Exception {
        setContext(context);
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        setContext(null);
    }
}
