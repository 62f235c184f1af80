/*
 * Wraps an ITmConnector so that a failed connect can be repaired and retried once, and forwards
 * browser, importer, exporter, updater and info calls straight to the wrapped connector. When the
 * first connect throws a TmException, connect rethrows a TmFatalVersionException unchanged. Any
 * other TmException goes to a TmExceptionFixer along with the connector's connection info. If the
 * fixer reports success, connect is repeated and any exception from that retry reaches the caller.
 * The connector and fixer are set once in the constructor and never replaced.
 */
package org.brarimex.editor.tm.services.impl;

import org.brarimex.editor.commons.process.DummyProcessMonitor;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.tm.services.TmConnector;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.ITmBrowser;
import org.brarimex.tm3.api.ITmConnector;
import org.brarimex.tm3.api.ITmExporter;
import org.brarimex.tm3.api.ITmImporter;
import org.brarimex.tm3.api.ITmUpdater;
import org.brarimex.tm3.api.ServerInfo;
import org.brarimex.tm3.api.TmConnectionInfo;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.TmFatalVersionException;
import org.brarimex.tm3.tmimportexport.TmxExporterWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TmConnectorImpl implements TmConnector {

    private static final Logger LOG = LoggerFactory.getLogger(TmConnectorImpl.class);

    private final ITmConnector _connector;

    private final TmExceptionFixer _tmExceptionFixer;

    /**
     * Uses a fresh default TmExceptionFixer; the two-argument constructor lets a caller supply its
     * own.
     */
    public TmConnectorImpl(ITmConnector connector) {
        this(connector, new TmExceptionFixer());
    }

    public TmConnectorImpl(ITmConnector connector, TmExceptionFixer tmExceptionFixer) {
        _connector = connector;
        _tmExceptionFixer = tmExceptionFixer;
    }

    public void connect(ProcessMonitor monitor) throws TmException {
        // A null monitor becomes a DummyProcessMonitor, so the fixer can report progress without
        // null checks.
        ProcessMonitor processMonitor = monitor == null ? new DummyProcessMonitor() : monitor;
        try {
            getConnector().connect();
            // try to connect to check exception, if there is any, try to resolve it,
            // if not - throw exception
        } catch (TmFatalVersionException e) {
            // Fatal version errors are rethrown without logging or a repair attempt; this catch
            // must stay ahead of the TmException one to keep that behaviour.
            throw e;
        } catch (TmException e) {
            LOG.error(e.getMessage(), e);
            // Only one repair is attempted; the retry below sits outside any try, so a second
            // failure propagates directly.
            boolean fixed = fixSingleException(e, processMonitor);
            if (fixed) {
                // try to connect if success logic will be continued,
                // else exception will be thrown here.
                getConnector().connect();
            } else {
                // The original exception is rethrown after being logged when the fixer had no
                // repair for it.
                throw e;
            }
        }
    }

    /**
     * Builds a TMX writer bound to the wrapped connector that targets exportPath.
     */
    public TmxExporterWriter createTmxExporterWriter(String exportPath) {
        return new TmxExporterWriter(getConnector(), exportPath);
    }

    public void disconnect() {
        getConnector().disconnect();
    }

    public ITmBrowser getBrowser() {
        return getConnector().getBrowser();
    }

    public ConnectionInfo getConnectionInfo() {
        return getConnector().getConnectionInfo();
    }

    public ITmExporter getExporter() {
        return getConnector().getExporter();
    }

    public ITmImporter getImporter() {
        return getConnector().getImporter();
    }

    public ServerInfo getServerInfo() {
        return getConnector().getServerInfo();
    }

    public ITmUpdater getUpdater() {
        return getConnector().getUpdater();
    }

    private boolean fixSingleException(TmException exception, ProcessMonitor monitor) throws TmException {
        // The cast requires the connector to report a TmConnectionInfo; any other ConnectionInfo
        // raises ClassCastException.
        TmConnectionInfo connectionInfo = (TmConnectionInfo) getConnector().getConnectionInfo();
        // A backup is always requested, so the fixer copies the repository before upgrading it.
        boolean createBackup = true;
        return getTmExceptionFixer().fixSingleException(exception, connectionInfo, monitor, createBackup);
    }

    private ITmConnector getConnector() {
        return _connector;
    }

    private TmExceptionFixer getTmExceptionFixer() {
        return _tmExceptionFixer;
    }

}
