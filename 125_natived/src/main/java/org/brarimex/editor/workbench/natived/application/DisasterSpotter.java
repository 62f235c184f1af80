/*
 * Watches five startup milestones and logs a single fatal diagnostic report if any of them fails
 * or is late. For each milestone it registers a loading-monitor listener and starts a timer. A
 * success report cancels that timer, while a failure report or an expired timer calls panic. Panic
 * runs its logging only once, writing system properties, the failing component and bundle
 * information with a FATAL marker. All timers start together at activation, with limits from 20 to
 * 480 seconds.
 */
package org.brarimex.editor.workbench.natived.application;

import org.brarimex.editor.osgi.FrameworkInfoCollector;
import org.brarimex.editor.workbench.natived.activator.Activator;
import org.brarimex.editor.workbench.services.LoadingMonitorComponent;
import org.brarimex.editor.workbench.services.LoadingMonitorService;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

public class DisasterSpotter {

    /**
     * One-shot timer: a new thread sleeps, then runs the task unless cancel was called first.
     * Cancelling after the task has run has no effect.
     */
    private static class Timer {

        private volatile boolean _cancelled;
        private Runnable _task;

        public Timer(Runnable task) {
            _task = task;
        }

        public void cancel() {
            _cancelled = true;
        }

        public void startTicking(long timeInSeconds) {
            new Thread(() -> {
                try {
                    // Seconds are converted to milliseconds, for example 480 becomes 480000. If
                    // the sleep is interrupted, the error is logged and the task still runs early
                    // unless cancelled.
                    Thread.sleep(timeInSeconds * 1_000);
                } catch (InterruptedException e) {
                    LOG.error(e.getMessage(), e);
                }
                if (!_cancelled) {
                    _task.run();
                }
            }).start();
        }
    }

    private static final String APPLICATION_FRAMEWORK_STATE = "Failled to load application, framework state:\n {}"; //$NON-NLS-1$
    private static final Logger LOG = LoggerFactory.getLogger(DisasterSpotter.class);
    private static final String SYSTEM_PROPERTIES = "System properties: {}"; //$NON-NLS-1$
    private static final String FAILED_COMPONENT = "Failed Component: {}"; //$NON-NLS-1$

    private LoadingMonitorService _loadingMonitorService;

    /**
     * Set inside the _panicSynch block, so only the first failure or timeout is reported and later
     * ones are ignored.
     */
    private volatile boolean _panicStarted;
    private Object _panicSynch = new Object();

    private String gatherSystemInformation() {
        StringBuilder sb = new StringBuilder();
        System.getProperties().forEach((key, value) -> sb.append(String.format("%s: %s%n", key, value)));
        return sb.toString();
    }

    private LoadingMonitorService getLoadingMonitorService() {
        return _loadingMonitorService;
    }

    private void panic(LoadingMonitorComponent component) {
        synchronized (_panicSynch) {
            if (!_panicStarted) {
                _panicStarted = true;
                BundleContext bundleContext = Activator.getContext();
                FrameworkInfoCollector collector = new FrameworkInfoCollector();
                String bundlesInfo = collector.bundlesInfo(bundleContext);
                Marker fatal = MarkerFactory.getMarker("FATAL"); //$NON-NLS-1$

                if (LOG.isErrorEnabled()) {
                    LOG.error(fatal, SYSTEM_PROPERTIES, gatherSystemInformation());
                    LOG.error(fatal, FAILED_COMPONENT, component);
                    LOG.error(fatal, APPLICATION_FRAMEWORK_STATE, bundlesInfo);
                }
            }
        }
    }

    /**
     * The listener is registered before the timer starts, so a success reported first will cancel
     * it. The timer captures the component, so a timeout reports which milestone was late.
     */
    private void registerListenerAndTimer(LoadingMonitorComponent component, long timeInSeconds) {
        Timer timer = new Timer(() -> panic(component));
        LoadingMonitorService loadingMonitorService = getLoadingMonitorService();
        loadingMonitorService.registerListener(new LoadingMonitorComponent[] { component }, (succeeded) -> {
            if (!succeeded) {
                panic(component);
            } else {
                timer.cancel();
            }
        });
        timer.startTicking(timeInSeconds);
        if (LOG.isDebugEnabled()) {
            LOG.debug("Registered listener and and created timer for {}", component);
        }
    }

    private void setLoadingMonitorService(LoadingMonitorService loadingMonitorService) {
        _loadingMonitorService = loadingMonitorService;
    }

    /**
     * The limits count from activation, not from the previous milestone. For example,
     * WINDOWS_LOADED must be reported within 480 seconds of activate.
     */
    protected void activate() {
        registerListenerAndTimer(LoadingMonitorComponent.APPLICATION_STARTING, 20);
        registerListenerAndTimer(LoadingMonitorComponent.APPLICATION_STORE_LOADED, 50);
        registerListenerAndTimer(LoadingMonitorComponent.WEBSERVER_STARTED, 120);
        registerListenerAndTimer(LoadingMonitorComponent.PROJECT_MANAGER_CREATED, 240);
        registerListenerAndTimer(LoadingMonitorComponent.WINDOWS_LOADED, 480);
    }

    protected void addLoadingMonitorService(LoadingMonitorService service) {
        setLoadingMonitorService(service);
    }

    /**
     * The field is cleared only when the removed service is the one currently stored.
     */
    protected void removeLoadingMonitorService(LoadingMonitorService service) {
        if (service.equals(getLoadingMonitorService())) {
            setLoadingMonitorService(null);
        }
    }
}
