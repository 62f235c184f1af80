/*
 * Holds the OSGi bundle context in a static field between start and stop, so other classes can
 * reach it through getContext.
 */
package org.brarimex.editor.xliff.activator;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Keeps this bundle's context for the classes that look services up through it.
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
    public void start(BundleContext bundleContext) throws Exception {
        setContext(bundleContext);
    }

    @Override
    public void stop(BundleContext bundleContext) throws Exception {
        // Cleared on stop, so getContext returns null before the first start and again after stop;
        // callers reaching it then get null.
        setContext(null);
    }
}
