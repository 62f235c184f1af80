package activator;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Keeps this bundle's context while the bundle runs; the storagers read their factory resources
 * from its bundle.
 */
public class Activator implements BundleActivator {

    /**
     * Static, so storagers reach it without holding the activator instance.
     */
    private static BundleContext _context;

    public static BundleContext getContext() {
        return _context;
    }

    /**
     * The bundle of this part, or null while it is not started.
     */
    public static Bundle getBundle() {
        BundleContext context = getContext();
        // Null before start and after stop, because stop clears the static context.
        return context == null ? null : context.getBundle();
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
