/*
 * Forwards OSGi log entries to the SLF4J logger named after the originating bundle's symbolic
 * name, mapping OSGi levels onto SLF4J ones; entries whose bundle has no logger are dropped.
 */
package org.brarimex.editor.workbench.log;

import org.osgi.service.log.LogEntry;
import org.osgi.service.log.LogListener;
import org.osgi.service.log.LogService;
import org.slf4j.Logger;

public class LogListenerImpl implements LogListener {

    private ILogProvider _provider;

    private final static String BUNDLE_EXCEPTION_CLASS_NAME = "org.osgi.framework.BundleException";
    private final static String FRAMEWORK_EVENT_ERROR_MESSAGE = "FrameworkEvent ERROR";

    public LogListenerImpl(ILogProvider provider) {
        if (provider == null) {
            throw new RuntimeException("ILogProvider cannot be null");
        }
        _provider = provider;
    }

    @Override
    public void logged(LogEntry entry) {
        Logger log = _provider.getLog(entry.getBundle().getSymbolicName());
        if (log == null) {
            return;
        }

        switch (entry.getLevel()) {
            case LogService.LOG_ERROR:
                boolean isFrameworkBundleException = false;
                try {
                    // If the message matches but the entry carries no exception, getException
                    // returns null and the resulting exception is caught below, so the entry falls
                    // through to the plain error path.
                    isFrameworkBundleException = FRAMEWORK_EVENT_ERROR_MESSAGE.equals(entry.getMessage())
                            && BUNDLE_EXCEPTION_CLASS_NAME.equals(entry.getException().getClass().getName());
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                }

                if (isFrameworkBundleException) {
                    // Framework bundle errors are logged with only the exception's message,
                    // without a stack trace.
                    log.error(entry.getException().getLocalizedMessage());
                } else {
                    log.error(entry.getMessage(), entry.getException());
                }

                break;
            case LogService.LOG_WARNING:
                log.warn(entry.getMessage(), entry.getException());
                break;
            case LogService.LOG_INFO:
                // OSGi INFO is lowered to SLF4J debug, as are DEBUG and any other level below.
                log.debug(entry.getMessage(), entry.getException());
                break;
            default:
                log.debug(entry.getMessage(), entry.getException());
        }
    }
}
