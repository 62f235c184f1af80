/*
 * OSGi bundle activator that keeps the bundle context in a static field while the bundle runs and,
 * on start, installs a thread-local configurator on the shared Executors instance.
 */
package org.brarimex.editor.thread.configuration.activator;

import org.brarimex.editor.thread.Executors;
import org.brarimex.editor.thread.configuration.ThreadLocalConfiguratorImpl;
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

    public void start(BundleContext bundleContext) throws Exception {
        setContext(bundleContext);

        // The configurator is installed on a new thread, so start returns without waiting and the
        // configurator may not be set yet when it does.
        new Thread(() -> {
            Executors.getInstance().setThreadLocalConfigurator(new ThreadLocalConfiguratorImpl());
        }).start();
    }

    public void stop(BundleContext bundleContext) throws Exception {
        // After stop, getContext returns null.
        setContext(null);
    }

}
