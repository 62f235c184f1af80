/*
 * Converts TM connection descriptors of four kinds (local, GLTM, HTTP and WFA) into connection
 * info objects, connectors and rebuilt descriptors, and creates new local repositories. The public
 * entry points createConnector, getTmConnectionInfo and openTmDescriptor check the descriptor's
 * runtime type and hand it to the matching private method. Each get*ConnectionInfo method
 * validates the URL, fills in the session user, read-only and related flags, and all but the WFA
 * one first normalize the URL with TmUrlHelper. createTmConnector then picks a connector provider
 * by the info's type and passes the raw connector to the caller's TmConnectorProcessor. When asked
 * to connect, the open methods try at most twice, read ServerInfo and build a fresh descriptor
 * whose name, locales and read-only flag may come from the server. The class has no instance
 * state: the user name and GLTM search depth are read from ContextHolder on each call.
 */
package org.brarimex.editor.tm.services.impl;

import org.brarimex.editor.commons.process.DummyProcessMonitor;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.preferences.services.items.GltmPreferencesConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.tm.services.GlTmConnectionDescriptor;
import org.brarimex.editor.tm.services.HttpTmConnectionDescriptor;
import org.brarimex.editor.tm.services.LocalTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnector;
import org.brarimex.editor.tm.services.TmConnectorProcessor;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.tm.services.TmUrlHelper;
import org.brarimex.editor.tm.services.WfaTmConnectionDescriptor;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.IConnectorProvider;
import org.brarimex.tm3.api.ITmConnector;
import org.brarimex.tm3.api.ServerInfo;
import org.brarimex.tm3.api.TmConnectionInfo;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.TmFatalVersionException;
import org.brarimex.tm3.api.TmIoException;
import org.brarimex.tm3.api.TmURIParseException;
import org.brarimex.tm3.commonlayer.model.SolrServerType;
import org.brarimex.tm3.gltm.GLTmConnectionInfo;
import org.brarimex.tm3.gltm.GLTmConnector;
import org.brarimex.tm3.httpconnector.HttpConnectorProvider;
import org.brarimex.tm3.httpconnector.tms.TmsHttpConnectionInfo;
import org.brarimex.tm3.solr.LocalSolrRepositoryManager;
import org.brarimex.tm3.solr.SolrConnectorProvider;
import org.brarimex.tm3.solr.tm.model.LocalSolrTmConnectionInfo;
import org.brarimex.tm3.wfa.WfaConnectorProvider;
import org.brarimex.tm3.wfa.WfaTmConnectionInfo;
import org.brarimex.tm3.wfa.WfaWrongConnectionTypeException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Defines all TM objects creation related functionality.
 */
public class TmCreator {

  /**
   * SLF4J pattern whose {} placeholder receives the descriptive location of the returned
   * descriptor in the GLTM, HTTP and WFA open methods.
   */
  private static final String FOUND_REMOTE_TM_AT_ADDRESS = "Found remote TM at address {}";

  /**
   * 45000 ms, i.e. 45 seconds, used alike for the connection, long and short timeouts of every
   * GLTM connection info built in createBasicGlTmConnectionInfo.
   */
  private static final int GLTM_TIMEOUT_COMMON_MS = 45000;

  /**
   * Message raised by getLocalConnectionInfo when a local descriptor's URL is empty.
   */
  private static final String INVALID_PATH_SPECIFIED_CANNOT_OPEN_LOCAL_TM = "Invalid path specified. Cannot open local tm";

  /**
   * Shared by the GLTM, HTTP and WFA info builders when the descriptor's URL or connection string
   * is empty.
   */
  private static final String INVALID_URL = "Invalid URL";

  private static final Logger LOG = LoggerFactory.getLogger(TmCreator.class);

  /**
   * Tab-separated pattern; its argument is the milliseconds since the open method took its start
   * time.
   */
  private static final String TIME_ELAPSED = "Time elapsed:\t{}";

  /**
   * Protected, so subclasses and the package can use it. Raised when the second I/O attempt fails,
   * when the WFA connection type is wrong, or when a cleanup password is set but the HTTP server
   * does not report admin rights.
   */
  protected static final String CANT_CONNECT_TO_REMOTE_TM = "Can't connect to remote TM!";

  /**
   * Raised for any other TmException thrown while connecting or reading server info.
   */
  protected static final String UNABLE_TO_CONNECT_TO_TM = "Unable to connect to TM!";

  /**
   * Builds the connection info for the descriptor's kind, stamps it with the user agent and the
   * priority leverage attributes from the options item, and turns it into a connector wrapped by
   * the processor. Validation and connector-creation failures surface as TmServiceException, which
   * this method throws without declaring it, so that exception type is unchecked.
   */
  public TmConnector createConnector(TmConnectionDescriptor tmConDesc, TmConnectorProcessor processor,
      String userAgent, TmOptionsConfigurationItem item) {

    // Stays null when the descriptor is none of the four kinds; the setup below is then skipped
    // and null is passed on to createTmConnector.
    ConnectionInfo connectionInfo = null;

    if (tmConDesc instanceof LocalTmConnectionDescriptor) {
      connectionInfo = getLocalConnectionInfo((LocalTmConnectionDescriptor) tmConDesc);
    }
    else if (tmConDesc instanceof GlTmConnectionDescriptor) {
      connectionInfo = getGltmTmConnectionInfo((GlTmConnectionDescriptor) tmConDesc);
    }
    else if (tmConDesc instanceof HttpTmConnectionDescriptor) {
      connectionInfo = getHttpTmConnectionInfo((HttpTmConnectionDescriptor) tmConDesc);
    }
    else if (tmConDesc instanceof WfaTmConnectionDescriptor) {
      connectionInfo = getWfaTmConnectionInfo((WfaTmConnectionDescriptor) tmConDesc);
    }

    if (connectionInfo != null) {
      // The cast below holds for every non-null result, because each of the four getters is
      // declared to return TmConnectionInfo.
      connectionInfo.setUserAgent(userAgent);
      ((TmConnectionInfo) connectionInfo)
          .setLeverageAttributes(item.getLeverageOptions().getPriorityLeverageAttributes());
    }

    return createTmConnector(connectionInfo, processor);
  }

  /**
   * Plain factory with no validation; every argument goes to the constructor unchanged.
   */
  public GlTmConnectionDescriptor createGlTmDescriptor(String url, String symbolicName, Locale sourceLocale,
      Locale targetLocale, boolean readOnly, boolean selected, boolean primary, boolean encryptConnection,
      String cleanupPassword, boolean useObfuscatedUrl) {

    return new GlTmConnectionDescriptor(url, symbolicName, sourceLocale, targetLocale, readOnly, selected,
        primary, encryptConnection, cleanupPassword, useObfuscatedUrl);
  }

  /**
   * The constructor takes cleanupPassword third, right after the symbolic name, unlike this
   * method's parameter order; keep both orders in mind when changing either.
   */
  public HttpTmConnectionDescriptor createHttpTmDescriptor(String url, String symbolicName, Locale sourceLocale,
      Locale targetLocale, boolean readOnly, boolean selected, boolean primary, String cleanupPassword,
      boolean useObfuscatedUrl) {

    return new HttpTmConnectionDescriptor(url, symbolicName, cleanupPassword, sourceLocale, targetLocale, readOnly,
        selected, primary, useObfuscatedUrl);
  }

  /**
   * Requires a non-empty URL and symbolic name, builds a descriptor from the input's fields
   * stamped with the current time, then asks a new local repository manager to create the
   * repository. The descriptor is returned only if creation succeeds; a TmException becomes a
   * TmServiceException with a localized message.
   */
  public TmConnectionDescriptor createLocalTm(LocalTmConnectionDescriptor tmConDesc) {

    checkLocalCreationData(tmConDesc);

    // The monitor is created here rather than taken from a caller, so the progress reported below
    // (2 then 30 percent) goes only to it.
    ProcessMonitor monitor = new DummyProcessMonitor();

    monitor.donePerc(2, Messages.getString("TmCreator.0"));

    String url = tmConDesc.getUrl();
    String symbolicName = tmConDesc.getSymbolicName();
    Locale sourceLocale = tmConDesc.getSourceLocale();
    Locale targetLocale = tmConDesc.getTargetLocale();

    boolean readOnly = tmConDesc.isReadOnly();
    boolean selected = tmConDesc.isSelected();
    boolean primary = tmConDesc.isPrimary();

    // Built and dated before the repository exists; if creation fails, the exception leaves the
    // method and this descriptor is dropped.
    LocalTmConnectionDescriptor descriptor = createLocalTmDescriptor(url, symbolicName, sourceLocale, targetLocale,
        readOnly, selected, primary);
    descriptor.setCreationDate(System.currentTimeMillis());

    try {
      LocalSolrRepositoryManager repositoryManager = new SolrConnectorProvider().createLocalRepositoryManager();

      monitor.donePerc(30, Messages.getString("TmCreator.1"));

      // Re-read and corrected only for the repository call; the returned descriptor keeps the URL
      // exactly as given.
      url = tmConDesc.getUrl();
      url = TmUrlHelper.correct(url, "local");

      // The name and both locales come from the input descriptor and the server type is always
      // LOCAL_TM.
      repositoryManager.createRepository(tmConDesc.getSymbolicName(), url, tmConDesc.getSourceLocale(),
          tmConDesc.getTargetLocale(), SolrServerType.LOCAL_TM, Boolean.TRUE, null);
    } catch (TmException ex) {
      throw new TmServiceException(Messages.getString("TmCreator.2"), ex);
    } finally {
      // Runs on both success and failure, so the monitor is marked finished either way.
      monitor.finished();
    }

    return descriptor;
  }

  /**
   * Corrects the URL with the "local" kind, parses it into local connection info and sets the
   * session user from the current context. A parse error is rethrown as TmServiceException with
   * the same message.
   */
  public LocalSolrTmConnectionInfo createLocalTmConnectionInfo(String url) throws TmServiceException {
    url = TmUrlHelper.correct(url, "local");

    LocalSolrTmConnectionInfo connectionInfo;
    try {
      connectionInfo = new LocalSolrTmConnectionInfo(url);
    } catch (TmURIParseException ex) {
      throw new TmServiceException(ex.getMessage(), ex);
    }
    connectionInfo.setSessionUser(ContextHolder.getContext().getUsername());

    return connectionInfo;
  }

  public LocalTmConnectionDescriptor createLocalTmDescriptor(String url, String symbolicName, Locale sourceLocale,
      Locale targetLocale, boolean readOnly, boolean selected, boolean primary) {

    return new LocalTmConnectionDescriptor(url, symbolicName, sourceLocale, targetLocale, readOnly, selected, primary);
  }

  public WfaTmConnectionDescriptor createWfaTmDescriptor(String url, String symbolicName, Locale sourceLocale,
      Locale targetLocale, boolean readOnly, boolean selected, boolean primary) {

    return new WfaTmConnectionDescriptor(url, symbolicName, sourceLocale, targetLocale, readOnly, selected, primary);
  }

  /**
   * Same type dispatch as createConnector, but it stops at the connection info: no user agent is
   * set and no connector is made. Returns null for a descriptor of none of the four kinds, and
   * leverage attributes are then skipped.
   */
  public TmConnectionInfo getTmConnectionInfo(TmConnectionDescriptor tmConDesc,
      TmOptionsConfigurationItem tmOptionsItem) {

    TmConnectionInfo connectionInfo = null;
    if (tmConDesc instanceof LocalTmConnectionDescriptor) {
      connectionInfo = getLocalConnectionInfo((LocalTmConnectionDescriptor) tmConDesc);
    }
    else if (tmConDesc instanceof GlTmConnectionDescriptor) {
      connectionInfo = getGltmTmConnectionInfo((GlTmConnectionDescriptor) tmConDesc);
    }
    else if (tmConDesc instanceof HttpTmConnectionDescriptor) {
      connectionInfo = getHttpTmConnectionInfo((HttpTmConnectionDescriptor) tmConDesc);
    }
    else if (tmConDesc instanceof WfaTmConnectionDescriptor) {
      connectionInfo = getWfaTmConnectionInfo((WfaTmConnectionDescriptor) tmConDesc);
    }

    if (connectionInfo != null) {
      connectionInfo.setLeverageAttributes(tmOptionsItem.getLeverageOptions().getPriorityLeverageAttributes());
    }

    return connectionInfo;
  }

  /**
   * Hands the descriptor to the open method for its kind, which returns a new descriptor. With
   * connect true the TM is contacted and server info fills in missing fields; with false the
   * descriptor is rebuilt from its own fields. An unknown descriptor class raises
   * TmServiceException naming that class.
   */
  public TmConnectionDescriptor openTmDescriptor(TmConnectionDescriptor tmConDesc, boolean connect,
      TmConnectorProcessor processor, ProcessMonitor monitor, TmOptionsConfigurationItem tmOptionsItem)
      throws TmServiceException, TmFatalVersionException {

    TmConnectionDescriptor tmCDesc;
    if (tmConDesc instanceof LocalTmConnectionDescriptor) {
      tmCDesc = openLocalTm((LocalTmConnectionDescriptor) tmConDesc, connect, processor, monitor, tmOptionsItem);
    }
    else if (tmConDesc instanceof HttpTmConnectionDescriptor) {
      tmCDesc = openHttpTm((HttpTmConnectionDescriptor) tmConDesc, connect, processor, tmOptionsItem);
    }
    else if (tmConDesc instanceof GlTmConnectionDescriptor) {
      tmCDesc = openGltmTm((GlTmConnectionDescriptor) tmConDesc, connect, processor, tmOptionsItem);
    }
    else if (tmConDesc instanceof WfaTmConnectionDescriptor) {
      tmCDesc = openWfaTm((WfaTmConnectionDescriptor) tmConDesc, connect, processor, tmOptionsItem);
    }
    else {
      throw new TmServiceException(
          String.format("%s is unknown connectionData", tmConDesc.getClass().getName()));
    }
    return tmCDesc;
  }

  /**
   * Either an empty URL or an empty symbolic name fails. Only createLocalTm calls this; the open
   * path checks just the URL.
   */
  private void checkLocalCreationData(LocalTmConnectionDescriptor tmDesc) throws TmServiceException {
    if (StringUtils.isEmpty(tmDesc.getUrl()) || StringUtils.isEmpty(tmDesc.getSymbolicName())) {
      throw new TmServiceException("Wrong local tm connection data");
    }
  }

  /**
   * Chooses the provider by the info's runtime type: GLTM, WFA, then HTTP. Any info matching none
   * of these, local info included, goes to the last branch. A TmException from the provider is
   * rewrapped, and the processor wraps the raw connector into the returned TmConnector.
   */
  private TmConnector createTmConnector(ConnectionInfo connectionInfo, TmConnectorProcessor processor) {
    IConnectorProvider connectorProvider = null;
    if (connectionInfo instanceof GLTmConnectionInfo) {
      connectorProvider = new GLTmConnector.GLTmConnectorProvider();
    }
    else if (connectionInfo instanceof WfaTmConnectionInfo) {
      connectorProvider = new WfaConnectorProvider();
    }
    else if (connectionInfo instanceof TmsHttpConnectionInfo) {
      connectorProvider = new HttpConnectorProvider();
    }
    else {
      connectorProvider = new SolrConnectorProvider();
    }

    ITmConnector connector;
    try {
      // If a provider returned something other than an ITmConnector, this cast would throw
      // ClassCastException, which the catch below does not handle.
      connector = (ITmConnector) connectorProvider.getConnector(connectionInfo);
    } catch (TmException ex) {
      throw new TmServiceException(ex.getMessage(), ex);
    }

    return processor.createTmConnector(connector);
  }

  /**
   * Rejects an empty URL, corrects it with the "gltm" kind, builds the basic GLTM info and applies
   * the descriptor's read-only flag.
   */
  private TmConnectionInfo getGltmTmConnectionInfo(GlTmConnectionDescriptor glTmDesc) throws TmServiceException {
    String url = glTmDesc.getUrl();
    if (StringUtils.isEmpty(url)) {
      throw new TmServiceException(INVALID_URL);
    }

    url = TmUrlHelper.correct(url, "gltm");

    GLTmConnectionInfo connectionInfo;
    // Catching Exception also wraps runtime errors, such as those from the search-depth lookup in
    // the context, into TmServiceException with the localized message and a third argument of
    // true.
    try {
      connectionInfo = createBasicGlTmConnectionInfo(url, glTmDesc.isUseCleanupPassword(),
          glTmDesc.getCleanupPassword(), glTmDesc.isEncryptConnection());
    } catch (Exception ex) {
      throw new TmServiceException(ex.getLocalizedMessage(), ex, true);
    }
    connectionInfo.setReadOnly(glTmDesc.isReadOnly());

    return connectionInfo;
  }

  /**
   * Rejects an empty URL, corrects it with the "http" kind, and copies the cleanup password
   * without checking whether it is empty.
   */
  private TmConnectionInfo getHttpTmConnectionInfo(HttpTmConnectionDescriptor httpTmDesc) throws TmServiceException {
    String url = httpTmDesc.getUrl();
    if (StringUtils.isEmpty(url)) {
      throw new TmServiceException(INVALID_URL);
    }

    url = TmUrlHelper.correct(url, "http");

    TmsHttpConnectionInfo connectionInfo;
    try {
      connectionInfo = new TmsHttpConnectionInfo(url);
    } catch (TmException ex) {
      throw new TmServiceException(ex.getMessage(), ex);
    }
    connectionInfo.setCleanerPassword(httpTmDesc.getCleanupPassword());
    connectionInfo.setReadOnly(httpTmDesc.isReadOnly());
    // Secondary is the inverse of primary: a primary descriptor gives secondary false, and a
    // non-primary one gives true.
    connectionInfo.setSecondary(!httpTmDesc.isPrimary());
    connectionInfo.setSessionUser(ContextHolder.getContext().getUsername());

    return connectionInfo;
  }

  /**
   * Throws the undeclared TmServiceException on an empty URL; otherwise
   * createLocalTmConnectionInfo parses the URL, and the read-only flag and secondary flag (the
   * inverse of primary) are set here. Leverage attributes are left to the callers.
   */
  private TmConnectionInfo getLocalConnectionInfo(LocalTmConnectionDescriptor localTmDesc) {
    String url = localTmDesc.getUrl();
    if (StringUtils.isEmpty(url)) {
      throw new TmServiceException(INVALID_PATH_SPECIFIED_CANNOT_OPEN_LOCAL_TM);
    }

    LocalSolrTmConnectionInfo connectionInfo = createLocalTmConnectionInfo(url);
    connectionInfo.setReadOnly(localTmDesc.isReadOnly());
    connectionInfo.setSecondary(!localTmDesc.isPrimary());

    return connectionInfo;
  }

  /**
   * The connection string goes to WfaTmConnectionInfo as is, without TmUrlHelper. This method sets
   * the session user and turns on session time, but sets no secondary flag, unlike the HTTP and
   * local builders.
   */
  private TmConnectionInfo getWfaTmConnectionInfo(WfaTmConnectionDescriptor wfaTmDesc) throws TmServiceException {
    String connectionString = wfaTmDesc.getUrl();
    if (StringUtils.isEmpty(connectionString)) {
      throw new TmServiceException(INVALID_URL);
    }

    WfaTmConnectionInfo connectionInfo;
    try {
      connectionInfo = new WfaTmConnectionInfo(connectionString);
    } catch (Exception ex) {
      throw new TmServiceException(ex.getLocalizedMessage(), ex, true);
    }

    connectionInfo.setReadOnly(wfaTmDesc.isReadOnly());
    connectionInfo.setSessionUser(ContextHolder.getContext().getUsername());
    connectionInfo.setUseSessionTime(true);

    return connectionInfo;
  }

  /**
   * Connection info and a connector are built only when connect is true; otherwise no URL check
   * happens and the descriptor is rebuilt from its own fields. The connection test uses
   * ProcessMonitor.NULL_PROCESS_MONITOR rather than a caller's monitor.
   */
  private TmConnectionDescriptor openGltmTm(GlTmConnectionDescriptor glTmDesc, boolean connect,
      TmConnectorProcessor processor, TmOptionsConfigurationItem tmOptionsItem) throws TmFatalVersionException {

    // The start time is taken only when debug logging is on, and the elapsed time is logged under
    // the same check.
    long startTime = LOG.isDebugEnabled() ? System.currentTimeMillis() : 0;

    GlTmConnectionDescriptor tmDesc;
    if (connect) {
      TmConnectionInfo connectionInfo = getGltmTmConnectionInfo(glTmDesc);
      connectionInfo.setLeverageAttributes(tmOptionsItem.getLeverageOptions().getPriorityLeverageAttributes());

      TmConnector tmConnector = createTmConnector(connectionInfo, processor);

      ServerInfo serverInfo =
          testConnectionAndProvideServerInfo(processor, ProcessMonitor.NULL_PROCESS_MONITOR, tmConnector, true, tmOptionsItem);
      tmDesc = provideGltmTmDescriptor(glTmDesc, serverInfo);
    }
    else {
      tmDesc = provideGltmTmDescriptor(glTmDesc);
    }

    if (LOG.isDebugEnabled()) {
      LOG.debug(FOUND_REMOTE_TM_AT_ADDRESS, tmDesc.getDescriptiveLocation());
      LOG.debug(TIME_ELAPSED, System.currentTimeMillis() - startTime);
    }

    return tmDesc;
  }

  /**
   * Follows the same steps as openGltmTm, with an extra admin check after the connection test.
   */
  private TmConnectionDescriptor openHttpTm(HttpTmConnectionDescriptor httpTmDesc, boolean connect,
      TmConnectorProcessor processor, TmOptionsConfigurationItem tmOptionsItem) throws TmFatalVersionException {

    long startTime = LOG.isDebugEnabled() ? System.currentTimeMillis() : 0;

    HttpTmConnectionDescriptor tmDesc;
    if (connect) {
      TmConnectionInfo connectionInfo = getHttpTmConnectionInfo(httpTmDesc);
      connectionInfo.setLeverageAttributes(tmOptionsItem.getLeverageOptions().getPriorityLeverageAttributes());

      TmConnector tmConnector = createTmConnector(connectionInfo, processor);

      ServerInfo serverInfo =
          testConnectionAndProvideServerInfo(processor, ProcessMonitor.NULL_PROCESS_MONITOR, tmConnector, true, tmOptionsItem);

      // A non-empty cleanup password requires admin rights: for example, a password set and
      // isAdmin false gives TmServiceException even though the connection worked. The connector
      // has already been disconnected by this point.
      if (StringUtils.isNotEmpty(httpTmDesc.getCleanupPassword()) && !serverInfo.isAdmin()) {
        LOG.debug("Incorrect cleanup password set.");
        throw new TmServiceException(CANT_CONNECT_TO_REMOTE_TM);
      }

      tmDesc = provideHttpTmDescriptor(httpTmDesc, serverInfo);
    }
    else {
      tmDesc = provideHttpTmDescriptor(httpTmDesc);
    }

    if (LOG.isDebugEnabled()) {
      LOG.debug(FOUND_REMOTE_TM_AT_ADDRESS, tmDesc.getDescriptiveLocation());
      LOG.debug(TIME_ELAPSED, System.currentTimeMillis() - startTime);
    }

    return tmDesc;
  }

  /**
   * Unlike the GLTM and HTTP paths, this builds the info and connector even when connect is false,
   * so an empty or unparsable path fails either way. It is the only open method that passes the
   * caller's monitor to the connection test.
   */
  private TmConnectionDescriptor openLocalTm(LocalTmConnectionDescriptor localTmDesc, boolean connect,
      TmConnectorProcessor processor, ProcessMonitor monitor, TmOptionsConfigurationItem tmOptionsItem)
      throws TmServiceException, TmFatalVersionException {

    long startTime = LOG.isDebugEnabled() ? System.currentTimeMillis() : 0;

    TmConnectionInfo connectionInfo = getLocalConnectionInfo(localTmDesc);
    connectionInfo.setLeverageAttributes(tmOptionsItem.getLeverageOptions().getPriorityLeverageAttributes());

    TmConnector tmConnector = createTmConnector(connectionInfo, processor);

    LocalTmConnectionDescriptor tmDesc;
    if (connect) {
      ServerInfo serverInfo = testConnectionAndProvideServerInfo(processor, monitor, tmConnector, true, tmOptionsItem);

      tmDesc = provideLocalTmConnectionDescriptor(localTmDesc, serverInfo);
    }
    else {
      tmDesc = provideLocalTmConnectionDescriptor(localTmDesc);
    }
    // The returned descriptor is dated with the time of opening; the provide methods do not copy a
    // date from the input descriptor.
    tmDesc.setCreationDate(System.currentTimeMillis());

    if (LOG.isDebugEnabled()) {
      LOG.debug(String.format("Successfully opened local TM in\t%dms", System.currentTimeMillis() - startTime));
    }

    return tmDesc;
  }

  /**
   * Like openLocalTm, this builds the info and connector whether or not connect is set, so a bad
   * connection string fails even when no connection is made.
   */
  private TmConnectionDescriptor openWfaTm(WfaTmConnectionDescriptor wfaTmDesc, boolean connect,
      TmConnectorProcessor processor, TmOptionsConfigurationItem tmOptionsItem) throws TmServiceException,
      TmFatalVersionException {

    long startTime = LOG.isDebugEnabled() ? System.currentTimeMillis() : 0;

    TmConnectionInfo connectionInfo = getWfaTmConnectionInfo(wfaTmDesc);
    connectionInfo.setLeverageAttributes(tmOptionsItem.getLeverageOptions().getPriorityLeverageAttributes());

    TmConnector tmConnector = createTmConnector(connectionInfo, processor);

    WfaTmConnectionDescriptor tmDesc;
    if (connect) {
      ServerInfo serverInfo =
          testConnectionAndProvideServerInfo(processor, ProcessMonitor.NULL_PROCESS_MONITOR, tmConnector, true, tmOptionsItem);
      tmDesc = provideWfaRemoteTmDescriptor(wfaTmDesc, serverInfo);
    }
    else {
      tmDesc = provideWfaRemoteTmDescriptor(wfaTmDesc);
    }

    if (LOG.isDebugEnabled()) {
      LOG.debug(FOUND_REMOTE_TM_AT_ADDRESS, tmDesc.getDescriptiveLocation());
      LOG.debug(TIME_ELAPSED, System.currentTimeMillis() - startTime);
    }

    return tmDesc;
  }

  /**
   * Follows the context's project manager to the current application configuration holder and
   * reads the search depth from its GLTM preferences item. It runs on every GLTM info build, so a
   * changed preference applies to the next connection.
   */
  private int provideGltmSearchDepth() {
    ProjectManagerService projectManager = ContextHolder.getContext().getProjectManager();
    UpdatableConfigurationItemHolder configurationItemHolder = projectManager
        .getCurrentApplicationConfigurationItemHolder();
    GltmPreferencesConfigurationItem tmPreferencesItem = configurationItemHolder
        .getProjectConfigurationItem(GltmPreferencesConfigurationItem.class);
    return tmPreferencesItem.getGltmSearchDepth();
  }

  /**
   * Offline rebuild: every field comes from the descriptor, an empty symbolic name becomes null,
   * and the cleanup password is kept only when its use flag is set.
   */
  private GlTmConnectionDescriptor provideGltmTmDescriptor(GlTmConnectionDescriptor remoteDescriptor) {
    String symbName = remoteDescriptor.getSymbolicName();
    String symbolicName = StringUtils.isNotEmpty(symbName) ? symbName : null;
    boolean readOnly = remoteDescriptor.isReadOnly();
    boolean selected = remoteDescriptor.isSelected();
    boolean primary = remoteDescriptor.isPrimary();
    String url = remoteDescriptor.getUrl();
    String cleanupPassword = remoteDescriptor.isUseCleanupPassword() ? remoteDescriptor.getCleanupPassword() : null;
    boolean useObfuscatedUrl = remoteDescriptor.isUseObfuscatedUrl();
    Locale sourceLocale = remoteDescriptor.getSourceLocale();
    Locale targetLocale = remoteDescriptor.getTargetLocale();
    boolean encryptConnection = remoteDescriptor.isEncryptConnection();
    return createGlTmDescriptor(url, symbolicName, sourceLocale, targetLocale, readOnly, selected, primary,
        encryptConnection, cleanupPassword, useObfuscatedUrl);
  }

  /**
   * Symbolic name falls back to the server's name, read-only is the OR of descriptor and server,
   * and locales come only from the server. Example: name "" and read-only false, with server name
   * "Main" and read-only true, gives "Main" and true.
   */
  private GlTmConnectionDescriptor provideGltmTmDescriptor(GlTmConnectionDescriptor remoteDescriptor,
      ServerInfo serverInfo) {
    String symbName = remoteDescriptor.getSymbolicName();
    String symbolicName = StringUtils.isNotEmpty(symbName) ? symbName : serverInfo.getName();
    boolean readOnly = remoteDescriptor.isReadOnly() ? true : serverInfo.isReadOnly();
    boolean selected = remoteDescriptor.isSelected();
    boolean primary = remoteDescriptor.isPrimary();
    String url = remoteDescriptor.getUrl();
    String cleanupPassword = remoteDescriptor.isUseCleanupPassword() ? remoteDescriptor.getCleanupPassword() : null;
    boolean useObfuscatedUrl = remoteDescriptor.isUseObfuscatedUrl();
    Locale sourceLocale = serverInfo.getSourceLocale();
    Locale targetLocale = serverInfo.getTargetLocale();
    boolean encryptConnection = remoteDescriptor.isEncryptConnection();
    return createGlTmDescriptor(url, symbolicName, sourceLocale, targetLocale, readOnly, selected, primary,
        encryptConnection, cleanupPassword, useObfuscatedUrl);
  }

  /**
   * Offline rebuild like the GLTM one, except that the cleanup password is copied whatever it
   * holds, since HTTP descriptors have no use flag here.
   */
  private HttpTmConnectionDescriptor provideHttpTmDescriptor(HttpTmConnectionDescriptor remoteDescriptor) {
    String symbName = remoteDescriptor.getSymbolicName();
    String symbolicName = StringUtils.isNotEmpty(symbName) ? symbName : null;
    boolean readOnly = remoteDescriptor.isReadOnly();
    boolean selected = remoteDescriptor.isSelected();
    boolean primary = remoteDescriptor.isPrimary();
    String url = remoteDescriptor.getUrl();
    String cleanupPassword = remoteDescriptor.getCleanupPassword();
    boolean useObfuscatedUrl = remoteDescriptor.isUseObfuscatedUrl();
    Locale sourceLocale = remoteDescriptor.getSourceLocale();
    Locale targetLocale = remoteDescriptor.getTargetLocale();
    return createHttpTmDescriptor(url, symbolicName, sourceLocale, targetLocale, readOnly, selected, primary,
        cleanupPassword, useObfuscatedUrl);
  }

  /**
   * Same merge rules as the GLTM variant: the server supplies the fallback name and both locales,
   * and the read-only flag is true if either side says so.
   */
  private HttpTmConnectionDescriptor provideHttpTmDescriptor(HttpTmConnectionDescriptor remoteDescriptor,
      ServerInfo serverInfo) {
    // Symbolic name
    String symbName = remoteDescriptor.getSymbolicName();
    String symbolicName = StringUtils.isNotEmpty(symbName) ? symbName : serverInfo.getName();

    boolean readOnly = remoteDescriptor.isReadOnly() ? true : serverInfo.isReadOnly();
    boolean selected = remoteDescriptor.isSelected();
    boolean primary = remoteDescriptor.isPrimary();
    String url = remoteDescriptor.getUrl();
    String cleanupPassword = remoteDescriptor.getCleanupPassword();
    boolean useObfuscatedUrl = remoteDescriptor.isUseObfuscatedUrl();
    Locale sourceLocale = serverInfo.getSourceLocale();
    Locale targetLocale = serverInfo.getTargetLocale();
    return createHttpTmDescriptor(url, symbolicName, sourceLocale, targetLocale, readOnly, selected, primary,
        cleanupPassword, useObfuscatedUrl);
  }

  /**
   * Offline rebuild; an empty symbolic name is normalized to null and the other fields are copied
   * unchanged.
   */
  private LocalTmConnectionDescriptor provideLocalTmConnectionDescriptor(LocalTmConnectionDescriptor localTmDesc) {
    String url = localTmDesc.getUrl();
    boolean readOnly = localTmDesc.isReadOnly();
    boolean selected = localTmDesc.isSelected();
    boolean primary = localTmDesc.isPrimary();
    Locale sourceLocale = localTmDesc.getSourceLocale();
    Locale targetLocale = localTmDesc.getTargetLocale();
    String symbolicName = localTmDesc.getSymbolicName();
    String symbolicNameOrNull = StringUtils.isNotEmpty(symbolicName) ? symbolicName : null;
    return createLocalTmDescriptor(url, symbolicNameOrNull, sourceLocale, targetLocale, readOnly, selected, primary);
  }

  /**
   * Read-only comes from the descriptor alone, and the server's flag is ignored, unlike the remote
   * kinds. Locales and the fallback name come from the server.
   */
  private LocalTmConnectionDescriptor provideLocalTmConnectionDescriptor(LocalTmConnectionDescriptor tmDesc,
      ServerInfo serverInfo) {
    String url = tmDesc.getUrl();
    boolean readOnly = tmDesc.isReadOnly();
    boolean selected = tmDesc.isSelected();
    boolean primary = tmDesc.isPrimary();
    Locale sourceLocale = serverInfo.getSourceLocale();
    Locale targetLocale = serverInfo.getTargetLocale();
    String symbName = tmDesc.getSymbolicName();
    String symbolicName = StringUtils.isNotEmpty(symbName) ? symbName : serverInfo.getName();
    return createLocalTmDescriptor(url, symbolicName, sourceLocale, targetLocale, readOnly, selected, primary);
  }

  /**
   * Offline WFA rebuild; an empty symbolic name becomes null.
   */
  private WfaTmConnectionDescriptor provideWfaRemoteTmDescriptor(WfaTmConnectionDescriptor remoteDescriptor) {
    String symbName = remoteDescriptor.getSymbolicName();
    String symbolicName = StringUtils.isNotEmpty(symbName) ? symbName : null;
    String url = remoteDescriptor.getUrl();

    boolean readOnly = remoteDescriptor.isReadOnly();
    boolean selected = remoteDescriptor.isSelected();
    boolean primary = remoteDescriptor.isPrimary();
    Locale sourceLocale = remoteDescriptor.getSourceLocale();
    Locale targetLocale = remoteDescriptor.getTargetLocale();
    return createWfaTmDescriptor(url, symbolicName, sourceLocale, targetLocale, readOnly, selected, primary);
  }

  /**
   * Same merge as the other remote kinds: read-only is the OR of both sides, and the locales and
   * fallback name come from the server.
   */
  private WfaTmConnectionDescriptor provideWfaRemoteTmDescriptor(WfaTmConnectionDescriptor remoteDescriptor,
      ServerInfo serverInfo) {
    String symbName = remoteDescriptor.getSymbolicName();
    String symbolicName = StringUtils.isNotEmpty(symbName) ? symbName : serverInfo.getName();
    String url = remoteDescriptor.getUrl();
    boolean readOnly = remoteDescriptor.isReadOnly() ? true : serverInfo.isReadOnly();
    boolean selected = remoteDescriptor.isSelected();
    boolean primary = remoteDescriptor.isPrimary();
    Locale sourceLocale = serverInfo.getSourceLocale();
    Locale targetLocale = serverInfo.getTargetLocale();
    return createWfaTmDescriptor(url, symbolicName, sourceLocale, targetLocale, readOnly, selected, primary);
  }

  /**
   * Connects, reads the server info, and disconnects in the finally block whatever the outcome.
   * Callers pass reattemptConnection true, so a first TmIoException recurses once with false, and
   * a second TmIoException raises TmServiceException: at most two attempts. On the retried path,
   * both the inner and outer finally blocks call disconnect, so it runs twice.
   */
  private ServerInfo testConnectionAndProvideServerInfo(TmConnectorProcessor processor, ProcessMonitor monitor,
      TmConnector tmConnector, boolean reattemptConnection, TmOptionsConfigurationItem tmOptionsItem)
      throws TmFatalVersionException {

    try {
      processor.connect(tmConnector, monitor);

      return processor.getServerInfo(tmConnector);
    } catch (WfaWrongConnectionTypeException ex) {
      throw new TmServiceException(CANT_CONNECT_TO_REMOTE_TM, ex);
    } catch (TmIoException e) {
      if (reattemptConnection) {
        LOG.debug("Socket connection timeout, attempting one more time.");
        return testConnectionAndProvideServerInfo(processor, monitor, tmConnector, false, tmOptionsItem);
      }
      throw new TmServiceException(CANT_CONNECT_TO_REMOTE_TM, e);
    } catch (TmFatalVersionException e) {
      throw e;
    } catch (TmException ex) {
      throw new TmServiceException(UNABLE_TO_CONNECT_TO_TM, ex);
    } finally {
      processor.disconnect(tmConnector);
    }
  }

  /**
   * Method preset {@link GLTmConnectionInfo} with basic values according to TM
   * Descriptor.
   * 
   * @param url
   *          URL of GS TM.
   * @param useCleanupPassword
   *          Boolean indicating if cleanup password should be used.
   * @param cleanupPassword
   *          Cleanup password for GS TM.
   * @param encryptConnection
   *          Whether connection should be encrypted.
   *
   * @return {@link GLTmConnectionInfo} object used to represents of GS TM.
   * 
   * @throws TmException
   *           If error occurred while initializing connection info object.
   */
  protected GLTmConnectionInfo createBasicGlTmConnectionInfo(String url, boolean useCleanupPassword,
      String cleanupPassword, boolean encryptConnection) throws TmException {

    // A TmException from parsing the URL propagates to the caller, which wraps it.
    GLTmConnectionInfo glConnectionInfo = new GLTmConnectionInfo(url);

    // Without the flag, the password is left unset even if one was given.
    if (useCleanupPassword) {
      glConnectionInfo.setCleanerPassword(cleanupPassword);
    }

    glConnectionInfo.setConnectionTimeout(GLTM_TIMEOUT_COMMON_MS);
    glConnectionInfo.setLongTimeout(GLTM_TIMEOUT_COMMON_MS);
    glConnectionInfo.setShortTimeout(GLTM_TIMEOUT_COMMON_MS);
    glConnectionInfo.setSessionUser(ContextHolder.getContext().getUsername());
    // The same fixed software identifier is sent for every GLTM connection.
    glConnectionInfo.setSoftId("Wordfast Pro");
    glConnectionInfo.setEncryptConnection(encryptConnection);

    // Needs a context with a project manager and a GLTM preferences item. A failure here is
    // wrapped by getGltmTmConnectionInfo's catch of Exception.
    int gltmSearchDepth = provideGltmSearchDepth();
    glConnectionInfo.setSearchDepth(gltmSearchDepth);

    return glConnectionInfo;
  }
}
