/*
 * Log filter that lets an OSGi log entry through only if the SLF4J logger named after the bundle's
 * symbolic name has the matching level enabled.
 */
package org.brarimex.editor.workbench.log;

import org.eclipse.equinox.log.LogFilter;
import org.osgi.framework.Bundle;
import org.osgi.service.log.LogService;
import org.slf4j.Logger;

public class LogFilterImpl implements LogFilter {
    private ILogProvider _provider;

    public LogFilterImpl(ILogProvider provider) {
        if (provider == null)
            throw new RuntimeException("ILogProvider cannot be null");
        _provider = provider;
    }

    /**
     * The loggerName argument is ignored; the bundle alone picks the logger.
     */
    public boolean isLoggable(Bundle bundle, String loggerName, int logLevel) {
        Logger log = _provider.getLog(bundle.getSymbolicName());
        if (log == null)
            return false;

        switch (logLevel) {
            case LogService.LOG_ERROR:
                return log.isErrorEnabled();
            case LogService.LOG_WARNING:
                return log.isWarnEnabled();
            case LogService.LOG_DEBUG:
                return log.isDebugEnabled();
            case LogService.LOG_INFO:
                return log.isInfoEnabled();
        }
        // Any level other than the four OSGi levels is rejected.
        return false;
    }
}
