/*
 * Wraps an IBlacklistConnector and passes the browser, exporter, importer, updater and info
 * getters straight through to it. The only added behaviour is in connect. When the first connect
 * fails with a TmException that is not a fatal version exception, the error is logged and the
 * BlacklistExceptionFixer is asked to repair the blacklist, with a backup. If it reports success,
 * connect is called exactly once more. If it reports failure, the original exception is rethrown.
 */
package org.brarimex.editor.blacklist.services.impl;

import org.brarimex.editor.blacklist.services.BlacklistConnector;
import org.brarimex.editor.commons.process.DummyProcessMonitor;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.ServerInfo;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.TmFatalVersionException;
import org.brarimex.tm3.api.blacklist.BlacklistConnectionInfo;
import org.brarimex.tm3.api.blacklist.IBlacklistBrowser;
import org.brarimex.tm3.api.blacklist.IBlacklistConnector;
import org.brarimex.tm3.api.blacklist.IBlacklistExporter;
import org.brarimex.tm3.api.blacklist.IBlacklistImporter;
import org.brarimex.tm3.api.blacklist.IBlacklistUpdater;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlacklistConnectorImpl implements BlacklistConnector {

  private static final Logger LOG = LoggerFactory.getLogger(BlacklistConnectorImpl.class);

  private final BlacklistExceptionFixer _blacklistExceptionFixer;

  private final IBlacklistConnector _connector;

  public BlacklistConnectorImpl(IBlacklistConnector connector) {
    // Callers that pass only the connector get a freshly created fixer.
    this(connector, new BlacklistExceptionFixer());
  }

  public BlacklistConnectorImpl(IBlacklistConnector connector,
      BlacklistExceptionFixer blacklistExceptionFixer) {
    _connector = connector;
    _blacklistExceptionFixer = blacklistExceptionFixer;
  }

  public void connect(ProcessMonitor monitor) throws TmException {
    // A null monitor is replaced so the fixer always receives a ProcessMonitor.
    ProcessMonitor processMonitor = monitor == null ? new DummyProcessMonitor() : monitor;

    try {
      getConnector().connect();
    } catch (TmFatalVersionException ex) {
      // Version failures are rethrown as they are, and no repair is attempted for them.
      throw ex;
    } catch (TmException e) {
      LOG.error(e.getMessage(), e);

      // Try to repair the blacklist once, then reconnect
      boolean fixed = fixSingleException(e, processMonitor);
      if (!fixed) {
        // The original exception is rethrown, not one raised by the fixer.
        throw e;
      }

      // This retry has no catch, so a second failure reaches the caller, and there is no further
      // repair attempt.
      getConnector().connect();
    }
  }

  public void disconnect() {
    getConnector().disconnect();
  }

  public IBlacklistBrowser getBrowser() throws TmException {
    return getConnector().getBrowser();
  }

  public ConnectionInfo getConnectionInfo() {
    return getConnector().getConnectionInfo();
  }

  public IBlacklistExporter getExporter() {
    return getConnector().getExporter();
  }

  public IBlacklistImporter getImporter() {
    return getConnector().getImporter();
  }

  public ServerInfo getServerInfo() {
    return getConnector().getServerInfo();
  }

  public IBlacklistUpdater getUpdater() {
    return getConnector().getUpdater();
  }

  private boolean fixSingleException(TmException exception, ProcessMonitor monitor)
      throws TmException {
    // The cast requires the wrapped connector to report a BlacklistConnectionInfo; any other type
    // throws ClassCastException.
    BlacklistConnectionInfo connectionInfo =
        (BlacklistConnectionInfo) getConnector().getConnectionInfo();
    // Every repair started from connect asks the fixer to create a backup.
    boolean createBackup = true;
    return getBlacklistExceptionFixer().fixSingleException(exception, connectionInfo,
        monitor, createBackup);
  }

  private BlacklistExceptionFixer getBlacklistExceptionFixer() {
    return _blacklistExceptionFixer;
  }

  private IBlacklistConnector getConnector() {
    return _connector;
  }
}
