/*
 * Logs every OSGi service registration to trace declarative services startup. A ServiceTracker
 * with a filter matching any objectClass calls addingService for each matching service. Each
 * reference is logged at error level if more than 100 ms passed since the previous one, and at
 * info level otherwise.
 */
package org.brarimex.editor.jetty;

import org.brarimex.editor.jetty.activator.Activator;
import org.osgi.framework.Constants;
import org.osgi.framework.Filter;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DsStartupTracker {

    private static final Logger LOG = LoggerFactory.getLogger(DsStartupTracker.class);

    public void start() {
        ServiceTracker<Object, Object> sm = new ServiceTracker<Object, Object>(Activator.getContext(),
                getFilter(), null) {

            // Starts at tracker creation, so the first service is timed from when start was
            // called.
            long lastTime = System.currentTimeMillis();

            @Override
            public Object addingService(ServiceReference<Object> reference) {
                long currentTime = System.currentTimeMillis();

                // Log slow DS components
                if ((currentTime - lastTime) > 100) {
                    LOG.error(reference.toString());
                } else {
                    LOG.info(reference.toString());
                }
                lastTime = currentTime;

                // A null return tells ServiceTracker not to track this service, so the tracker
                // holds no service objects.
                return null;
            }
        };
        sm.open();
    }

    private Filter getFilter() {
        try {
            // Filter matching all services
            return FrameworkUtil.createFilter(String.format("(|(%s=%s))", Constants.OBJECTCLASS, "*"));
        } catch (InvalidSyntaxException e) {
            LOG.error(e.getMessage(), e);
            // Turning the failure into an unchecked exception makes start fail before any tracker
            // is created or opened.
            throw new RuntimeException("Filter creation failed");
        }
    }
}
