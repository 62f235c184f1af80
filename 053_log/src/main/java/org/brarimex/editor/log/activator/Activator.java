/*
 * Keeps the bundle context in a static field for getContext and configures logging through the
 * shared LogConfigurator when the bundle starts. Stopping the bundle only clears the stored
 * context.
 */
package org.brarimex.editor.log.activator;

import org.brarimex.editor.log.LogConfigurator;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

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

        LogConfigurator.getInstance().configure(context.getBundle());
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        setContext(null);
    }
}
