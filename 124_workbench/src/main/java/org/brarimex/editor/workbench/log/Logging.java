/*
 * Caches SLF4J loggers by name for the OSGi log bridge and attaches a LogListenerImpl and a
 * LogFilterImpl, both backed by this provider, to each distinct ExtendedLogReaderService added.
 */
package org.brarimex.editor.workbench.log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.equinox.log.ExtendedLogReaderService;
import org.brarimex.editor.log.LogConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Logging implements ILogProvider {

    private Map<String, Logger> _bundleLogs = new HashMap<>();
    /**
     * Names for which no logger could be obtained, so they are not looked up again.
     */
    private List<String> _noBundleLogs = new ArrayList<>();
    private List<ExtendedLogReaderService> _readerList = new ArrayList<>();

    public void addExReader(ExtendedLogReaderService reader) {
        if (reader == null) {
            return;
        }
        if (!_readerList.contains(reader)) {
            // Caches are cleared when the first reader arrives, including after all earlier
            // readers were removed.
            if (_readerList.isEmpty()) {
                initializeLogger();
            }
            _readerList.add(reader);
            reader.addLogListener(new LogListenerImpl(this), new LogFilterImpl(this));
        }
    }

    @Override
    public boolean exists(String logName) {
        return getLog(logName) != null;
    }

    @Override
    public Logger getLog(String logName) {
        if (logName == null || logName.isEmpty())
            return null;

        Logger log = _bundleLogs.get(logName);
        if (log != null) {
            return log;
        }

        if (_noBundleLogs.contains(logName)) {
            return null;
        }

        // Logging configuration is initialised before each lookup of a name not yet cached.
        LogConfigurator.getInstance().init();
        log = LoggerFactory.getLogger(logName);
        if (log != null) {
            _bundleLogs.put(logName, log);
            return log;
        } else {
            _noBundleLogs.add(logName);
        }
        return null;
    }

    public void removeExReader(ExtendedLogReaderService reader) {
        if (reader == null) {
            return;
        }
        // Only drops the reader from the list; the listener registered with it is left in place.
        _readerList.remove(reader);
    }

    private void initializeLogger() {
        _bundleLogs.clear();
        _noBundleLogs.clear();
    }
}
