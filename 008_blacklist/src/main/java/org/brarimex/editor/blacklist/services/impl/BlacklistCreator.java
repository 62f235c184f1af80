/*
 * Turns blacklist descriptors into connectors, connection infos and fresh descriptors, and creates
 * new local Solr blacklist repositories. Each public entry point dispatches on the descriptor's
 * concrete type, local or HTTP, and throws BlacklistServiceException for any other type. A
 * connection info is built from the descriptor's URL, corrected for its scheme, plus the read-only
 * flag, the target locale and the current context user. A Solr or HTTP connector provider is then
 * picked from the info's class, and the caller's BlacklistConnectorProcessor wraps the result.
 * Opening with connect set tests the connection, retries once on an I/O failure, disconnects in
 * finally, and returns a newly built descriptor copy.
 */
package org.brarimex.editor.blacklist.services.impl;

import org.brarimex.editor.blacklist.descriptors.HttpBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.descriptors.LocalBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistConnector;
import org.brarimex.editor.blacklist.services.BlacklistConnectorProcessor;
import org.brarimex.editor.blacklist.services.BlacklistServiceException;
import org.brarimex.editor.blacklist.services.BlacklistUrlHelper;
import org.brarimex.editor.commons.process.DummyProcessMonitor;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.IConnectorProvider;
import org.brarimex.tm3.api.ServerInfo;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.TmFatalVersionException;
import org.brarimex.tm3.api.TmIoException;
import org.brarimex.tm3.api.TmURIParseException;
import org.brarimex.tm3.api.blacklist.BlacklistConnectionInfo;
import org.brarimex.tm3.api.blacklist.IBlacklistConnector;
import org.brarimex.tm3.commonlayer.model.SolrServerType;
import org.brarimex.tm3.httpconnector.HttpConnectorProvider;
import org.brarimex.tm3.httpconnector.tmgr.TmgrBlacklistHttpConnectionInfo;
import org.brarimex.tm3.solr.LocalSolrRepositoryManager;
import org.brarimex.tm3.solr.SolrConnectorProvider;
import org.brarimex.tm3.solr.blacklist.model.LocalSolrBlacklistConnectionInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class that hides a creation of blacklists based on descriptors.
 * 
 */
public class BlacklistCreator {

    protected static final Logger LOG = LoggerFactory
            .getLogger(BlacklistCreator.class);

    /**
     * Message for the empty-URL checks in both connection info builders. It is resolved once, when
     * the class loads.
     */
    protected static final String NULL_BLOCKLIST_URL = Messages
            .getString("BlacklistCreator.6"); //$NON-NLS-1$

    /**
     * Message used whenever a connection test fails for good: on a second I/O failure, or on any
     * other TmException except the fatal version one.
     */
    protected static final String UNABLE_TO_CONNECT_TO_BLACKLIST = Messages
            .getString("BlacklistCreator.0"); //$NON-NLS-1$
                                              
    /**
     * Builds a connector without testing it. The descriptor becomes a connection info, the user
     * agent is stamped on it, and the wrapped connector is returned unconnected.
     * BlacklistServiceException must be unchecked, since this method declares no throws.
     */
    public BlacklistConnector createConnector(
            BlacklistConnectionDescriptor descriptor,
            BlacklistConnectorProcessor connectorProcessor, String userAgent) {
        ConnectionInfo connectionInfo;
        // A null descriptor fails both instanceof tests and lands in the exception branch.
        if (descriptor instanceof LocalBlacklistConnectionDescriptor) {
            connectionInfo = getLocalConnectionInfo(descriptor);
        }
        else if (descriptor instanceof HttpBlacklistConnectionDescriptor) {
            HttpBlacklistConnectionDescriptor httpBlacklistConnectionDescriptor = (HttpBlacklistConnectionDescriptor) descriptor;
            connectionInfo = getHttpBlacklistConnectionInfo(httpBlacklistConnectionDescriptor);
        }
        else {
            throw new BlacklistServiceException(
                    Messages.getString("BlacklistCreator.3")); //$NON-NLS-1$
        }
        ((BlacklistConnectionInfo) connectionInfo).setUserAgent(userAgent);
        // The provider is chosen from the info's class, so the descriptor type decided above also
        // decides Solr versus HTTP.
        return createBlacklistConnector(connectionInfo, connectorProcessor);
    }

    public HttpBlacklistConnectionDescriptor createHttpBlacklistDescriptor(
            String url, String symbolicName, Locale targetLocale,
            boolean readOnly, boolean selected, boolean useObfuscatedUrl) {
        return new HttpBlacklistConnectionDescriptor(url, symbolicName,
                targetLocale, readOnly, selected, useObfuscatedUrl);
    }

    /**
     * Creates an empty local blacklist repository from the given data and returns a new local
     * descriptor for it; the input descriptor is only read. Any failure, checked or not, is
     * rethrown as BlacklistServiceException with the cause's localized message appended.
     */
    public LocalBlacklistConnectionDescriptor createLocalBlacklist(
            BlacklistConnectionDescriptor localData) {
        // The monitor is created here, so the progress steps below (2% then 30%) are not reported
        // to any caller-supplied monitor.
        ProcessMonitor monitor = new DummyProcessMonitor();

        monitor.donePerc(2, Messages.getString("BlacklistCreator.1")); //$NON-NLS-1$
        
        // The start time is read only when debug logging is on. Otherwise 0 is stored and never
        // used, because the elapsed time is logged under the same check.
        long start = LOG.isDebugEnabled() ? System.currentTimeMillis() : 0L;

        Locale targetLocale = localData.getTargetLocale();

        LocalBlacklistConnectionDescriptor descriptor = createLocalBlacklistDescriptor(
                localData.getUrl(), localData.getSymbolicName(), targetLocale,
                localData.isReadOnly(), localData.isSelected());
        // The creation date is set before the repository exists. If creation fails, the descriptor
        // is dropped along with the exception.
        descriptor.setCreationDate(System.currentTimeMillis());

        try {
            LocalSolrRepositoryManager manager = new SolrConnectorProvider()
                    .createLocalRepositoryManager();

            monitor.donePerc(30, Messages.getString("BlacklistCreator.2")); //$NON-NLS-1$

            // The returned descriptor keeps the raw URL; only the repository manager gets the form
            // corrected for the local scheme.
            String blacklistUrl = BlacklistUrlHelper.correct(
                    descriptor.getUrl(),
                    "local"); //$NON-NLS-1$

            manager.createRepository(descriptor.getSymbolicName(), blacklistUrl,
                    null, targetLocale, SolrServerType.LOCAL_BLACKLIST, null,
                    null);
            
            if (LOG.isDebugEnabled()) {
                LOG.debug(String.format("Blacklist created in %dms", System.currentTimeMillis() - start));
            }
            
        } catch (Exception e) {
            throw new BlacklistServiceException(Messages
                    .getString("BlacklistCreator.4") + e.getLocalizedMessage(), e); //$NON-NLS-1$
        }
        finally {
            // Runs on success and on failure, so the monitor is finished in both cases.
            monitor.finished();
        }
        return descriptor;
    }

    public LocalBlacklistConnectionDescriptor createLocalBlacklistDescriptor(
            String blacklistPath, String symbolicName, Locale targetLocale,
            boolean readOnly, boolean selected) {
        return new LocalBlacklistConnectionDescriptor(blacklistPath,
                symbolicName, targetLocale, readOnly, selected);
    }

    /**
     * Opens an existing blacklist: it builds the connector, tests the connection if asked, and
     * returns a new descriptor rather than the one passed in. The monitor is used only on the
     * local path; the HTTP path reports to the null monitor. A TmFatalVersionException from the
     * connection test reaches the caller unwrapped.
     */
    public BlacklistConnectionDescriptor openDescriptor(
            BlacklistConnectionDescriptor descriptor, boolean connectInd,
            BlacklistConnectorProcessor connectorProcessor,
            ProcessMonitor monitor) throws BlacklistServiceException,
            TmFatalVersionException {
        BlacklistConnectionDescriptor newDescriptor;

        if (descriptor instanceof LocalBlacklistConnectionDescriptor) {
            LocalBlacklistConnectionDescriptor localBlacklistConnectionDescriptor = (LocalBlacklistConnectionDescriptor) descriptor;
            newDescriptor = openLocalBlacklist(
                    localBlacklistConnectionDescriptor, connectInd,
                    connectorProcessor, monitor);
        }
        else if (descriptor instanceof HttpBlacklistConnectionDescriptor) {
            HttpBlacklistConnectionDescriptor httpBlacklistConnectionDescriptor = (HttpBlacklistConnectionDescriptor) descriptor;
            newDescriptor = openHttpBlacklist(httpBlacklistConnectionDescriptor,
                    connectInd, connectorProcessor);
        }
        else {
            throw new BlacklistServiceException(
                    Messages.getString("BlacklistCreator.3")); //$NON-NLS-1$
        }
        return newDescriptor;
    }

    /**
     * Builds connection info directly from a descriptor without creating a connector. The local
     * URL is corrected inside createLocalBlacklistConnectionInfo, while the HTTP URL is passed as
     * given. The symbolic name is also set on both kinds of info.
     */
    public ConnectionInfo provideConnectionInfo(
            BlacklistConnectionDescriptor descriptor) throws TmException,
            BlacklistServiceException {
        if (descriptor == null) {
            throw new BlacklistServiceException(Messages
                    .getString("BlacklistCreator.5"), false); //$NON-NLS-1$
        }

        String url = descriptor.getUrl();

        // info stays null for a descriptor type other than local or HTTP, and the check below
        // turns that into an exception.
        ConnectionInfo info = null;
        if (descriptor instanceof LocalBlacklistConnectionDescriptor) {
            info = createLocalBlacklistConnectionInfo(url);
        }
        else if (descriptor instanceof HttpBlacklistConnectionDescriptor) {
            info = new TmgrBlacklistHttpConnectionInfo(url);
        }

        if (info == null) {
            throw new BlacklistServiceException("Null connectionInfo!"); //$NON-NLS-1$
        }

        ((BlacklistConnectionInfo) info).setReadOnly(descriptor.isReadOnly());
        ((BlacklistConnectionInfo) info).setName(descriptor.getSymbolicName());
        ((BlacklistConnectionInfo) info).setTarget(descriptor.getTargetLocale());

        ((BlacklistConnectionInfo) info).setSessionUser(ContextHolder
                .getContext().getUsername());

        return info;
    }

    /**
     * The HTTP info class gets the HTTP provider; every other info, which here is the local Solr
     * one, gets the Solr provider. The raw connector is cast to IBlacklistConnector and handed to
     * the processor, which returns the wrapped BlacklistConnector. A provider TmException becomes
     * BlacklistServiceException with the same message.
     */
    private BlacklistConnector createBlacklistConnector(
            ConnectionInfo connectionInfo,
            BlacklistConnectorProcessor connectorProcessor) {
        IConnectorProvider blacklistProvider;

        if (connectionInfo instanceof TmgrBlacklistHttpConnectionInfo) {
            blacklistProvider = new HttpConnectorProvider();
        }
        else {
            blacklistProvider = new SolrConnectorProvider();
        }

        IBlacklistConnector connector;
        try {
            connector = (IBlacklistConnector) blacklistProvider
                    .getConnector(connectionInfo);
        } catch (TmException e) {
            throw new BlacklistServiceException(e.getMessage(), e);
        }
        return connectorProcessor.createBlacklistConnector(connector);
    }

    /**
     * Corrects the URL for the local scheme, parses it into Solr connection info and stamps the
     * current context user on it. A parse failure becomes BlacklistServiceException.
     */
    private LocalSolrBlacklistConnectionInfo createLocalBlacklistConnectionInfo(
            final String url) {
        String blacklistUrl = BlacklistUrlHelper.correct(url,
                "local"); //$NON-NLS-1$

        LocalSolrBlacklistConnectionInfo connectionInfo;
        try {
            connectionInfo = new LocalSolrBlacklistConnectionInfo(blacklistUrl);
        } catch (TmURIParseException e) {
            throw new BlacklistServiceException(e.getMessage(), e);
        }

        connectionInfo.setSessionUser(ContextHolder.getContext().getUsername());
        return connectionInfo;
    }

    /**
     * Checks for an empty URL first, then corrects it for the http scheme before building the
     * info. It copies the read-only flag, target locale and context user onto the info; the
     * symbolic name is not set here.
     */
    private TmgrBlacklistHttpConnectionInfo getHttpBlacklistConnectionInfo(
            HttpBlacklistConnectionDescriptor descriptor) {
        String url = descriptor.getUrl();
        if (StringUtils.isEmpty(url)) {
            throw new BlacklistServiceException(NULL_BLOCKLIST_URL);
        }
        url = BlacklistUrlHelper.correct(url,
                "http"); //$NON-NLS-1$

        TmgrBlacklistHttpConnectionInfo connectionInfo;

        try {
            connectionInfo = new TmgrBlacklistHttpConnectionInfo(url);
        } catch (TmException e) {
            throw new BlacklistServiceException(e.getMessage(), e);
        }

        connectionInfo.setReadOnly(descriptor.isReadOnly());
        connectionInfo.setTarget(descriptor.getTargetLocale());
        connectionInfo.setSessionUser(ContextHolder.getContext().getUsername());

        return connectionInfo;
    }

    /**
     * Same empty-URL check as the HTTP builder. The session user is already set by
     * createLocalBlacklistConnectionInfo, so only the read-only flag and target locale are added
     * here.
     */
    private BlacklistConnectionInfo getLocalConnectionInfo(
            BlacklistConnectionDescriptor descriptor) {
        String url = descriptor.getUrl();
        if (StringUtils.isEmpty(url)) {
            throw new BlacklistServiceException(NULL_BLOCKLIST_URL);
        }
        LocalSolrBlacklistConnectionInfo connectionInfo = createLocalBlacklistConnectionInfo(url);
        connectionInfo.setReadOnly(descriptor.isReadOnly());
        connectionInfo.setTarget(descriptor.getTargetLocale());
        return connectionInfo;
    }

    /**
     * The server info from the connection test is not used here, so the returned descriptor is a
     * plain copy of the input whether or not connect is set.
     */
    private BlacklistConnectionDescriptor openHttpBlacklist(
            HttpBlacklistConnectionDescriptor httpDescriptor, boolean connect,
            BlacklistConnectorProcessor connectorProcessor)
            throws TmFatalVersionException {
        TmgrBlacklistHttpConnectionInfo connectionInfo = getHttpBlacklistConnectionInfo(
                httpDescriptor);

        BlacklistConnector connector = createBlacklistConnector(connectionInfo,
                connectorProcessor);

        if (connect) {
            // Allows exactly one retry after an I/O failure.
            boolean reattemptConnection = true;
            testConnectionAndProvideServerInfo(connectorProcessor,
                    ProcessMonitor.NULL_PROCESS_MONITOR, connector,
                    reattemptConnection);
        }

        return provideHttpBlacklistConnectionDescriptor(httpDescriptor);
    }

    /**
     * With connect set, the returned descriptor takes its target locale from the server and falls
     * back to the server's name when the symbolic name is empty. Without connect, the descriptor
     * is copied as is.
     */
    private LocalBlacklistConnectionDescriptor openLocalBlacklist(
            LocalBlacklistConnectionDescriptor localDescriptor, boolean connect,
            BlacklistConnectorProcessor connectorProcessor,
            ProcessMonitor monitor) throws BlacklistServiceException,
            TmFatalVersionException {
        ConnectionInfo connectionInfo = getLocalConnectionInfo(localDescriptor);

        BlacklistConnector connector = createBlacklistConnector(connectionInfo,
                connectorProcessor);

        LocalBlacklistConnectionDescriptor descriptor;
        if (connect) {

            boolean reattemptConnection = true;
            ServerInfo serverInfo = testConnectionAndProvideServerInfo(
                    connectorProcessor, monitor, connector,
                    reattemptConnection);

            descriptor = provideLocalBlacklistConnectionDescriptor(
                    localDescriptor, serverInfo);
        }
        else {
            descriptor = provideLocalBlacklistConnectionDescriptor(localDescriptor);
        }
        return descriptor;
    }

    /**
     * Copies every field into a new descriptor and turns an empty symbolic name into null, so ""
     * becomes null and "terms" stays "terms". The URL is copied without correction.
     */
    private HttpBlacklistConnectionDescriptor provideHttpBlacklistConnectionDescriptor(
            HttpBlacklistConnectionDescriptor httpDescriptor) {

        Locale targetLocale = httpDescriptor.getTargetLocale();
        String symbName = httpDescriptor.getSymbolicName();
        String name = StringUtils.isNotEmpty(symbName) ? symbName : null;
        String url = httpDescriptor.getUrl();
        boolean readOnly = httpDescriptor.isReadOnly();
        boolean useObfuscatedUrl = httpDescriptor.isUseObfuscatedUrl();
        boolean selected = httpDescriptor.isSelected();

        return createHttpBlacklistDescriptor(url, name, targetLocale, readOnly,
                selected, useObfuscatedUrl);
    }

    /**
     * Copies the local descriptor, turns an empty symbolic name into null, and sets a fresh
     * creation date of now; the original creation date is not carried over.
     */
    private LocalBlacklistConnectionDescriptor provideLocalBlacklistConnectionDescriptor(
            LocalBlacklistConnectionDescriptor localDescriptor) {

        boolean readOnly = localDescriptor.isReadOnly();
        boolean selected = localDescriptor.isSelected();

        String symbName = localDescriptor.getSymbolicName();
        String name = StringUtils.isNotEmpty(symbName) ? symbName : null;
        String url = localDescriptor.getUrl();
        Locale targetLocale = localDescriptor.getTargetLocale();

        LocalBlacklistConnectionDescriptor connectionDescriptor = createLocalBlacklistDescriptor(
                url, name, targetLocale, readOnly, selected);
        connectionDescriptor.setCreationDate(System.currentTimeMillis());

        return connectionDescriptor;
    }

    /**
     * Used after a successful connection test. The target locale always comes from the server,
     * replacing the descriptor's own, and an empty symbolic name falls back to the server name: ""
     * with a server named "terms" yields "terms".
     */
    private LocalBlacklistConnectionDescriptor provideLocalBlacklistConnectionDescriptor(
            LocalBlacklistConnectionDescriptor localDescriptor,
            ServerInfo serverInfo) {

        boolean readOnly = localDescriptor.isReadOnly();
        boolean selected = localDescriptor.isSelected();

        String symbName = localDescriptor.getSymbolicName();
        String name = StringUtils.isNotEmpty(symbName) ? symbName : serverInfo
                .getName();
        String url = localDescriptor.getUrl();
        Locale targetLocale = serverInfo.getTargetLocale();

        LocalBlacklistConnectionDescriptor connectionDescriptor = createLocalBlacklistDescriptor(
                url, name, targetLocale, readOnly, selected);
        connectionDescriptor.setCreationDate(System.currentTimeMillis());

        return connectionDescriptor;
    }

    /**
     * Connects, reads the server info, and disconnects in finally whatever the outcome. A
     * TmIoException with reattemptConnection true retries once by recursing with the flag cleared.
     * A second TmIoException, or any other TmException except the fatal version one, becomes
     * BlacklistServiceException.
     */
    private ServerInfo testConnectionAndProvideServerInfo(
            BlacklistConnectorProcessor connectorProcessor,
            ProcessMonitor monitor, BlacklistConnector connector,
            boolean reattemptConnection) throws TmFatalVersionException {
        ServerInfo serverInfo;
        try {
            connectorProcessor.connect(connector, monitor);

            serverInfo = connectorProcessor.getServerInfo(connector);
        } catch (TmIoException e) {
            if (reattemptConnection) {
                LOG.debug("Socket connection timeout, attempting one more time.");

                reattemptConnection = false;
                // The retry runs inside this catch, before the outer finally. The outer disconnect
                // therefore happens after the retried attempt has already disconnected in its own
                // finally.
                serverInfo = testConnectionAndProvideServerInfo(
                        connectorProcessor, monitor, connector,
                        reattemptConnection);
            }
            else {
                throw new BlacklistServiceException(
                        UNABLE_TO_CONNECT_TO_BLACKLIST, e);
            }
        } catch (TmFatalVersionException e) {
            // Passed through as itself, since callers declare it and can handle it apart from the
            // wrapped connection errors.
            throw e;
        } catch (TmException e) {
            throw new BlacklistServiceException(
                    UNABLE_TO_CONNECT_TO_BLACKLIST, e);
        } finally {
            connectorProcessor.disconnect(connector);
        }
        return serverInfo;
    }
}
