/*
 * Bundle activator that keeps the bundle context in a static field for other code to read through
 * getContext, sets up logging, and registers a JVM shutdown hook that stops the system bundle so
 * the OSGi framework shuts down when the process exits. It also swaps the default proxy selector
 * through ProxyReplacer. stop clears the context, so getContext returns null once the bundle has
 * stopped.
 */
package org.brarimex.editor.workbench;

import org.brarimex.editor.log.LogConfigurator;
import org.brarimex.editor.workbench.proxy.ProxyReplacer;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Activator implements BundleActivator {

    private static BundleContext _context;

    private final static Logger LOG = LoggerFactory.getLogger(Activator.class);

    public static BundleContext getContext() {
        return _context;
    }

    private static void setContext(BundleContext context) {
        _context = context;
    }

    /*
     * (non-Javadoc)
     * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
     */
    @Override
    public void start(BundleContext bundleContext) throws Exception {
        setContext(bundleContext);
        // Bundle id 0 is the OSGi system bundle; it is captured here so the hook thread does not
        // depend on the context, which stop later sets to null.
        final Bundle osgiBundle = getContext().getBundle(0);
        LogConfigurator.getInstance().init();
        Runtime.getRuntime().addShutdownHook(new Thread() {

            @Override
            public void run() {
                if (osgiBundle != null) {
                    try {
                        osgiBundle.stop();
                    } catch (BundleException e) {
                        LOG.error(e.getMessage(), e);
                    }
                }
            }
        });
        new ProxyReplacer().replaceDefaultProxySelector();
    }

    /*
     * (non-Javadoc)
     * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
     */
    @Override
    public void stop(BundleContext bundleContext) throws Exception {
        setContext(null);
    }

}
