/*
 * Wraps a glossary connector and adds one repair attempt to connect. A failed connect other than a
 * fatal version error is logged and handed to a GlossaryExceptionFixer with the connection info
 * and a backup request. If the fixer reports success, the connect is tried once more. The other
 * methods delegate directly.
 */
package org.brarimex.editor.glossary.services.impl;

import org.brarimex.editor.commons.process.DummyProcessMonitor;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.glossary.services.GlossaryConnector;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.ServerInfo;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.TmFatalVersionException;
import org.brarimex.tm3.api.glossary.GlossaryConnectionInfo;
import org.brarimex.tm3.api.glossary.IGlossaryBrowser;
import org.brarimex.tm3.api.glossary.IGlossaryConnector;
import org.brarimex.tm3.api.glossary.IGlossaryExporter;
import org.brarimex.tm3.api.glossary.IGlossaryImporter;
import org.brarimex.tm3.api.glossary.IGlossaryUpdater;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GlossaryConnectorImpl implements GlossaryConnector {

  private static final Logger LOG = LoggerFactory.getLogger(GlossaryConnectorImpl.class);

  private final IGlossaryConnector _connector;

  private final GlossaryExceptionFixer _glossaryExceptionFixer;

  public GlossaryConnectorImpl(IGlossaryConnector connector) {
    this(connector, new GlossaryExceptionFixer());
  }

  /**
   * Lets a caller supply the fixer; the one-argument constructor builds a default one.
   */
  public GlossaryConnectorImpl(IGlossaryConnector connector, GlossaryExceptionFixer glossaryExceptionFixer) {
    _connector = connector;
    _glossaryExceptionFixer = glossaryExceptionFixer;
  }

  public void connect(ProcessMonitor monitor) throws TmException {
    // A null monitor becomes a no-op one so the fixer can report progress.
    ProcessMonitor processMonitor = monitor == null ? new DummyProcessMonitor() : monitor;
    try {
      getConnector().connect();
    } catch (TmFatalVersionException ex) {
      throw ex;
    } catch (TmException e) {
      LOG.error(e.getMessage(), e);
      // This fixer overload repairs only unsupported repository versions; anything else returns
      // false and the original exception is rethrown.
      boolean fixed = fixSingleException(e, processMonitor);
      if (!fixed) {
        throw e;
      }
      // Only one retry; a second failure propagates.
      getConnector().connect();
    }
  }

  public void disconnect() {
    getConnector().disconnect();
  }

  public IGlossaryBrowser getBrowser() throws TmException {
    return getConnector().getBrowser();
  }

  public ConnectionInfo getConnectionInfo() {
    return getConnector().getConnectionInfo();
  }

  public IGlossaryExporter getExporter() {
    return getConnector().getExporter();
  }

  public IGlossaryImporter getImporter() {
    return getConnector().getImporter();
  }

  public ServerInfo getServerInfo() {
    return getConnector().getServerInfo();
  }

  public IGlossaryUpdater getUpdater() {
    return getConnector().getUpdater();
  }

  private boolean fixSingleException(TmException exception, ProcessMonitor monitor) throws TmException {
    // The fixer later casts this info to the local Solr type.
    GlossaryConnectionInfo connectionInfo = (GlossaryConnectionInfo) getConnector().getConnectionInfo();
    // The repository is always copied before being updated.
    boolean createBackup = true;
    return getGlossaryExceptionFixer().fixSingleException(exception, connectionInfo, monitor, createBackup);
  }

  private IGlossaryConnector getConnector() {
    return _connector;
  }

  private GlossaryExceptionFixer getGlossaryExceptionFixer() {
    return _glossaryExceptionFixer;
  }

}
