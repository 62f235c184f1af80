/*
 * Builds glossary connections and descriptors for four kinds of glossary (local, HTTP, WFA and
 * GL), creates new local glossary repositories, and opens descriptors, optionally testing them
 * against their server. Each public entry point picks a kind with instanceof on the descriptor and
 * hands off to a per-kind getter. That getter normalizes the URL through GlossaryUrlHelper.correct
 * with a kind tag, builds the matching connection info and stamps the read-only flag and the
 * session user from ContextHolder. createGlossaryConnector then picks a connector provider from
 * the connection info's class and passes the raw connector to the caller's
 * GlossaryConnectorProcessor. Opening with connect set runs a connect, read-server-info,
 * disconnect cycle and rebuilds a fresh descriptor that merges the caller's descriptor with the
 * server's answer.
 */
package org.brarimex.editor.glossary.services.impl;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.commons.process.DummyProcessMonitor;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.glossary.descriptors.GlGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.HttpGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.LocalGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.WfaGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryConnector;
import org.brarimex.editor.glossary.services.GlossaryConnectorProcessor;
import org.brarimex.editor.glossary.services.GlossaryServiceException;
import org.brarimex.editor.glossary.services.GlossaryUrlHelper;
import org.brarimex.editor.project.services.ProjectLocalesChecker;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.IConnectorProvider;
import org.brarimex.tm3.api.ServerInfo;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.TmFatalVersionException;
import org.brarimex.tm3.api.TmIoException;
import org.brarimex.tm3.api.TmURIParseException;
import org.brarimex.tm3.api.glossary.GlossaryConnectionInfo;
import org.brarimex.tm3.api.glossary.IGlossaryConnector;
import org.brarimex.tm3.commonlayer.model.SolrServerType;
import org.brarimex.tm3.gltm.GLGlossaryConnectionInfo;
import org.brarimex.tm3.gltm.GLGlossaryConnector;
import org.brarimex.tm3.httpconnector.HttpConnectorProvider;
import org.brarimex.tm3.httpconnector.tmgr.TmgrGlossaryHttpConnectionInfo;
import org.brarimex.tm3.solr.LocalSolrRepositoryManager;
import org.brarimex.tm3.solr.SolrConnectorProvider;
import org.brarimex.tm3.solr.glossary.info.LocalSolrGlossaryConnectionInfo;
import org.brarimex.tm3.wfa.WfaConnectorProvider;
import org.brarimex.tm3.wfa.WfaGlossaryConnectionInfo;
import org.brarimex.tm3.wfa.WfaWrongConnectionTypeException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GlossaryCreator {

	/**
	 * Format string for locale mismatches, filled by checkServerInfoLocales with four values in
	 * this order: expected source, expected target, server source, server target.
	 */
	protected static final String LOCALES_MISSMATCH = Messages.getString("GlossaryCreator.7"); //$NON-NLS-1$

	protected static Logger LOG = LoggerFactory.getLogger(GlossaryCreator.class);

	/**
	 * Shared message for every connection failure that is not a version error, and for a WFA URL
	 * that will not parse.
	 */
	protected static final String UNABLE_TO_CONNECT_TO_TERMINOLOGY = "Unable to connect to Terminology."; //$NON-NLS-1$

	/**
	 * Used only by checkServerInfoLocales; it is the one piece of instance state, and it is
	 * created once per creator.
	 */
	private final ProjectLocalesChecker _projectLocalesChecker = new ProjectLocalesChecker();

	/**
	 * Builds a connector without testing it; an empty URL makes the per-kind getter throw
	 * GlossaryServiceException. A null descriptor or one of an unmatched subtype leaves
	 * connectionInfo null, so no user agent is set and createGlossaryConnector falls through to
	 * the Solr provider with a null info.
	 */
	public GlossaryConnector createConnector(GlossaryConnectionDescriptor glossaryConnectionDescriptor,
			GlossaryConnectorProcessor glossaryConnectorProcessor, String uaType) {
		ConnectionInfo connectionInfo = null;

		if (glossaryConnectionDescriptor instanceof LocalGlossaryConnectionDescriptor) {
			connectionInfo = getLocalConnectionInfo(
					(LocalGlossaryConnectionDescriptor) glossaryConnectionDescriptor);
		} else if (glossaryConnectionDescriptor instanceof HttpGlossaryConnectionDescriptor) {
			connectionInfo = getHttpGlossaryConnectionInfo(
					(HttpGlossaryConnectionDescriptor) glossaryConnectionDescriptor);
		} else if (glossaryConnectionDescriptor instanceof WfaGlossaryConnectionDescriptor) {
			connectionInfo = getWfaGlossaryConnectionInfo((WfaGlossaryConnectionDescriptor) glossaryConnectionDescriptor);
		} else if (glossaryConnectionDescriptor instanceof GlGlossaryConnectionDescriptor) {
			connectionInfo = getGlGlossaryConnectionInfo((GlGlossaryConnectionDescriptor) glossaryConnectionDescriptor);
		}

		// Guard needed because the unmatched-type path above leaves connectionInfo null.
		if (connectionInfo != null) {
			connectionInfo.setUserAgent(uaType);
		}

		return createGlossaryConnector(connectionInfo, glossaryConnectorProcessor);
	}

	public GlGlossaryConnectionDescriptor createGlGlossaryDescriptor(String url, String symbolicName,
			Locale sourceLocale, Locale targetLocale, boolean isReadOnly, boolean selected) {
		return new GlGlossaryConnectionDescriptor(url, symbolicName, sourceLocale, targetLocale, isReadOnly, selected);
	}

	public HttpGlossaryConnectionDescriptor createHttpGlossaryDescriptor(String url, String symbolicName,
			Locale sourceLocale, Locale targetLocale, boolean isReadOnly, boolean selected, boolean useObfuscatedUrl) {
		return new HttpGlossaryConnectionDescriptor(url, symbolicName, sourceLocale, targetLocale, isReadOnly, selected,
				useObfuscatedUrl);
	}

	/**
	 * Validates the input, copies its fields into a new descriptor stamped with the current time,
	 * then creates the Solr repository at the corrected URL. The returned descriptor is the new
	 * copy, not the argument. Validation runs before the try, so its GlossaryServiceException
	 * reaches the caller unwrapped.
	 */
	public LocalGlossaryConnectionDescriptor createLocalGlossary(
			LocalGlossaryConnectionDescriptor localGlossaryConnectionDescriptor) {
		checkLocalCreationData(localGlossaryConnectionDescriptor);
		// Progress goes to a monitor created here, not to any caller's monitor; the finally block
		// always marks it finished, on success or on failure.
		ProcessMonitor procMonitor = new DummyProcessMonitor();
		procMonitor.donePerc(2, "Local glossary creation started.");
		String url = localGlossaryConnectionDescriptor.getUrl();
		String symbolicName = localGlossaryConnectionDescriptor.getSymbolicName();
		Locale sourceLocale = localGlossaryConnectionDescriptor.getSourceLocale();
		Locale targetLocale = localGlossaryConnectionDescriptor.getTargetLocale();
		boolean isReadOnly = localGlossaryConnectionDescriptor.isReadOnly();
		boolean selected = localGlossaryConnectionDescriptor.isSelected();

		LocalGlossaryConnectionDescriptor descriptor = createLocalGlossaryDescriptor(url, symbolicName, sourceLocale,
				targetLocale, isReadOnly, selected);
		descriptor.setCreationDate(System.currentTimeMillis());
		// start stays 0 unless debug logging is on, and the elapsed time is only logged under the
		// same check, so a 0 is never turned into a duration.
		long start = 0;
		if (LOG.isDebugEnabled()) {
			start = System.currentTimeMillis();
		}

		try {
			LocalSolrRepositoryManager solrRepositoryManager = new SolrConnectorProvider().createLocalRepositoryManager();

			// The repository is created at the corrected URL, while the returned descriptor keeps
			// the uncorrected one.
			String correctedUrl = GlossaryUrlHelper.correct(descriptor.getUrl(), "local"); //$NON-NLS-1$
			procMonitor.donePerc(30, Messages.getString("GlossaryCreator.1")); //$NON-NLS-1$
			// The locales come from the argument rather than the copy; both hold the same values
			// because the copy was built from them.
			solrRepositoryManager.createRepository(descriptor.getSymbolicName(), correctedUrl,
					localGlossaryConnectionDescriptor.getSourceLocale(),
					localGlossaryConnectionDescriptor.getTargetLocale(), SolrServerType.LOCAL_GLOSSARY,
					null, null);
			if (LOG.isDebugEnabled()) {
				LOG.debug(
						String.format("Glossary created in %dms", Long.valueOf(System.currentTimeMillis() - start))); //$NON-NLS-1$
			}
		} catch (Exception e) {
			throw new GlossaryServiceException("Failed to create local terminology " + e.getLocalizedMessage(), //$NON-NLS-1$
					e);
		} finally {
			procMonitor.finished();
		}
		return descriptor;
	}

	public LocalGlossaryConnectionDescriptor createLocalGlossaryDescriptor(String glossaryPath, String symbolicName,
			Locale sourceLocale, Locale targetLocale, boolean isReadOnly, boolean isSelected) {
		return new LocalGlossaryConnectionDescriptor(glossaryPath, symbolicName, sourceLocale, targetLocale, isReadOnly,
				isSelected);
	}

	public WfaGlossaryConnectionDescriptor createWfaGlossaryDescriptor(String url, String symbolicName,
			Locale sourceLocale, Locale targetLocale, boolean isReadOnly, boolean selected) {
		return new WfaGlossaryConnectionDescriptor(url, symbolicName, sourceLocale, targetLocale, isReadOnly, selected);
	}

	/**
	 * Returns a newly built descriptor, never the argument. Only the local kind receives the
	 * caller's monitor; the HTTP, WFA and GL kinds connect with
	 * ProcessMonitor.NULL_PROCESS_MONITOR. Any other descriptor type is rejected.
	 */
	public GlossaryConnectionDescriptor openGlossaryDescriptor(GlossaryConnectionDescriptor descriptor, boolean connect,
			GlossaryConnectorProcessor connectorProcessor, ProcessMonitor monitor)
			throws GlossaryServiceException, TmFatalVersionException {

		if (descriptor instanceof LocalGlossaryConnectionDescriptor) {
			return openLocalGlossary((LocalGlossaryConnectionDescriptor) descriptor, connect, connectorProcessor,
					monitor);
		} else if (descriptor instanceof HttpGlossaryConnectionDescriptor) {
			return openHttpGlossary((HttpGlossaryConnectionDescriptor) descriptor, connect, connectorProcessor);
		} else if (descriptor instanceof WfaGlossaryConnectionDescriptor) {
			return openWfaGlossary((WfaGlossaryConnectionDescriptor) descriptor, connect, connectorProcessor);
		} else if (descriptor instanceof GlGlossaryConnectionDescriptor) {
			return openGlGlossary((GlGlossaryConnectionDescriptor) descriptor, connect, connectorProcessor);
		} else {
			throw new GlossaryServiceException("Inappropriate glossary connection data"); //$NON-NLS-1$
		}
	}

	/**
	 * Unlike createConnector, this method does not go through the per-kind getters: only the local
	 * URL is corrected, and the HTTP, WFA and GL infos take the raw URL. It fills read-only, name,
	 * locales and session user on every kind through a cast to GlossaryConnectionInfo, so each
	 * info built here has to be one. A null descriptor or an unmatched subtype throws
	 * GlossaryServiceException.
	 */
	public ConnectionInfo provideConnectionInfo(GlossaryConnectionDescriptor descriptor)
			throws TmException, GlossaryServiceException {
		if (descriptor == null) {
			throw new GlossaryServiceException("Null glossary connection descriptor"); //$NON-NLS-1$
		}
		String url = descriptor.getUrl();

		ConnectionInfo connInfo = null;
		if (descriptor instanceof LocalGlossaryConnectionDescriptor) {
			connInfo = createLocalGlossaryConnectionInfo(url);
		} else if (descriptor instanceof HttpGlossaryConnectionDescriptor) {
			connInfo = new TmgrGlossaryHttpConnectionInfo(url);
		} else if (descriptor instanceof WfaGlossaryConnectionDescriptor) {
			connInfo = new WfaGlossaryConnectionInfo(url);
		} else if (descriptor instanceof GlGlossaryConnectionDescriptor) {
			GLGlossaryConnectionInfo glGlossaryConnectionInfo = new GLGlossaryConnectionInfo(url);
			// Same fixed soft id string that getGlGlossaryConnectionInfo sets.
			glGlossaryConnectionInfo.setSoftId("Wordfast Pro"); //$NON-NLS-1$
			connInfo = glGlossaryConnectionInfo;
		}

		if (connInfo == null) {
			throw new GlossaryServiceException("Null connectionInfo!"); //$NON-NLS-1$
		}

		((GlossaryConnectionInfo) connInfo).setReadOnly(descriptor.isReadOnly());
		((GlossaryConnectionInfo) connInfo).setName(descriptor.getSymbolicName());
		((GlossaryConnectionInfo) connInfo).setSource(descriptor.getSourceLocale());
		((GlossaryConnectionInfo) connInfo).setTarget(descriptor.getTargetLocale());
		((GlossaryConnectionInfo) connInfo).setSessionUser(ContextHolder.getContext().getUsername());

		return connInfo;
	}

	/**
	 * StringUtils.isEmpty is true for null and for "", so both a missing path and a missing name
	 * are rejected.
	 */
	private void checkLocalCreationData(LocalGlossaryConnectionDescriptor localData) throws GlossaryServiceException {
		if (StringUtils.isEmpty(localData.getUrl()) || StringUtils.isEmpty(localData.getSymbolicName())) {
			throw new GlossaryServiceException("Wrong local glossary connection data"); //$NON-NLS-1$
		}
	}

	/**
	 * Compares the locales the server reports with the ones the descriptor expects; both pairs
	 * must pass singlePairLocalesMatchCheck. Example: a descriptor expecting en to fr and a server
	 * reporting en to de fails on the target, so the message is formatted with en, fr, en, de and
	 * thrown.
	 */
	private void checkServerInfoLocales(ServerInfo serverInfo, GlossaryConnectionDescriptor wfaDescriptor) {
		Locale expectedSourceLocale = wfaDescriptor.getSourceLocale();
		Locale expectedTargetLocale = wfaDescriptor.getTargetLocale();

		Locale sourceLocale = serverInfo.getSourceLocale();
		Locale targetLocale = serverInfo.getTargetLocale();

		// The target is checked before the source, but both results are computed before the throw,
		// so the order has no effect.
		boolean targetMatches = getProjectLocalesChecker().singlePairLocalesMatchCheck(targetLocale,
				expectedTargetLocale);
		boolean sourceMatches = getProjectLocalesChecker().singlePairLocalesMatchCheck(sourceLocale,
				expectedSourceLocale);
		if (!sourceMatches || !targetMatches) {
			throw new GlossaryServiceException(String.format(LOCALES_MISSMATCH, expectedSourceLocale,
					expectedTargetLocale, sourceLocale, targetLocale));
		}
	}

	/**
	 * Picks the provider from the connection info's runtime class. The Solr provider is the
	 * fallback, and it covers LocalSolrGlossaryConnectionInfo as well as null. A TmException from
	 * the provider is wrapped with its message and cause, and the cast assumes each provider hands
	 * back a glossary connector.
	 */
	private GlossaryConnector createGlossaryConnector(ConnectionInfo connectionInfo,
			GlossaryConnectorProcessor glossaryConnectorProcessor) {
		IConnectorProvider glossaryConnectorProvider;
		if (connectionInfo instanceof WfaGlossaryConnectionInfo) {
			glossaryConnectorProvider = new WfaConnectorProvider();
		} else if (connectionInfo instanceof TmgrGlossaryHttpConnectionInfo) {
			glossaryConnectorProvider = new HttpConnectorProvider();
		} else if (connectionInfo instanceof GLGlossaryConnectionInfo) {
			glossaryConnectorProvider = new GLGlossaryConnector.GLGlossaryConnectorProvider();
		} else {
			glossaryConnectorProvider = new SolrConnectorProvider();
		}

		IGlossaryConnector glosConnector;
		try {
			glosConnector = (IGlossaryConnector) glossaryConnectorProvider.getConnector(connectionInfo);
		} catch (TmException ex) {
			throw new GlossaryServiceException(ex.getMessage(), ex);
		}
		return glossaryConnectorProcessor.createGlossaryConnector(glosConnector);
	}

	/**
	 * Corrects the path with the "local" tag before parsing it. A parse failure is logged with its
	 * stack trace and rethrown carrying only the message, not the cause. The session user is set
	 * here, so callers do not have to set it again.
	 */
	private LocalSolrGlossaryConnectionInfo createLocalGlossaryConnectionInfo(String url)
			throws GlossaryServiceException {
		LocalSolrGlossaryConnectionInfo localSolrGlossConnInfo;
		url = GlossaryUrlHelper.correct(url, "local"); //$NON-NLS-1$

		try {
			localSolrGlossConnInfo = new LocalSolrGlossaryConnectionInfo(url);
		} catch (TmURIParseException ex) {
			LOG.error(ex.getMessage(), ex);
			throw new GlossaryServiceException(ex.getMessage());
		}
		localSolrGlossConnInfo.setSessionUser(ContextHolder.getContext().getUsername());
		return localSolrGlossConnInfo;
	}

	/**
	 * The GL info gets only read-only, session user and the fixed soft id; locales and name are
	 * not set, and the caller fills those from the server when connecting. An empty URL throws,
	 * and a TmException from parsing is wrapped with its cause.
	 */
	private GLGlossaryConnectionInfo getGlGlossaryConnectionInfo(GlGlossaryConnectionDescriptor descriptor) {
		String url = descriptor.getUrl();
		if (StringUtils.isEmpty(url)) {
			throw new GlossaryServiceException("Null glossary url!"); //$NON-NLS-1$
		}

		String glossUrl = GlossaryUrlHelper.correct(url, "gl"); //$NON-NLS-1$
		GLGlossaryConnectionInfo glgci;
		try {
			glgci = new GLGlossaryConnectionInfo(glossUrl);
		} catch (TmException e) {
			throw new GlossaryServiceException(e.getMessage(), e);
		}
		glgci.setReadOnly(descriptor.isReadOnly());
		glgci.setSessionUser(ContextHolder.getContext().getUsername());
		glgci.setSoftId("Wordfast Pro"); //$NON-NLS-1$
		return glgci;
	}

	/**
	 * Unlike the GL and WFA infos, the HTTP info also carries the descriptor's source and target
	 * locales.
	 */
	private TmgrGlossaryHttpConnectionInfo getHttpGlossaryConnectionInfo(HttpGlossaryConnectionDescriptor descriptor) {
		String url = descriptor.getUrl();
		if (StringUtils.isEmpty(url)) {
			throw new GlossaryServiceException("Null glossary url!"); //$NON-NLS-1$
		}

		String glossUrl = GlossaryUrlHelper.correct(url, "http"); //$NON-NLS-1$
		TmgrGlossaryHttpConnectionInfo connInfo;
		try {
			connInfo = new TmgrGlossaryHttpConnectionInfo(glossUrl);

		} catch (TmException e) {
			throw new GlossaryServiceException(e.getMessage(), e);
		}
		connInfo.setReadOnly(descriptor.isReadOnly());
		connInfo.setSource(descriptor.getSourceLocale());
		connInfo.setTarget(descriptor.getTargetLocale());
		connInfo.setSessionUser(ContextHolder.getContext().getUsername());
		return connInfo;
	}

	/**
	 * An empty path is rejected with a local-specific message. URL correction and the session user
	 * are handled by createLocalGlossaryConnectionInfo, and this method adds read-only and the
	 * locales.
	 */
	private ConnectionInfo getLocalConnectionInfo(LocalGlossaryConnectionDescriptor descriptor) {
		String url = descriptor.getUrl();
		if (StringUtils.isEmpty(url)) {
			throw new GlossaryServiceException("Invalid path specified. Cannot open local glossary"); //$NON-NLS-1$
		}

		LocalSolrGlossaryConnectionInfo connectionInfo = createLocalGlossaryConnectionInfo(url);
		connectionInfo.setReadOnly(descriptor.isReadOnly());

		connectionInfo.setSource(descriptor.getSourceLocale());
		connectionInfo.setTarget(descriptor.getTargetLocale());
		return connectionInfo;
	}

	private ProjectLocalesChecker getProjectLocalesChecker() {
		return _projectLocalesChecker;
	}

	/**
	 * The WFA info gets only read-only and the session user; its locales are not sent but checked
	 * against the server in openWfaGlossary. A URL that will not parse is reported with the
	 * generic connection message, with the cause kept.
	 */
	private ConnectionInfo getWfaGlossaryConnectionInfo(WfaGlossaryConnectionDescriptor descriptor) {
		String url = descriptor.getUrl();
		if (StringUtils.isEmpty(url)) {
			throw new GlossaryServiceException("Empty url!"); //$NON-NLS-1$
		}

		url = GlossaryUrlHelper.correct(url, "wfa"); //$NON-NLS-1$

		WfaGlossaryConnectionInfo wfaGlossaryConnectionInfo;
		try {
			wfaGlossaryConnectionInfo = new WfaGlossaryConnectionInfo(url);
		} catch (TmURIParseException ex) {
			throw new GlossaryServiceException(UNABLE_TO_CONNECT_TO_TERMINOLOGY, ex);
		}
		wfaGlossaryConnectionInfo.setReadOnly(descriptor.isReadOnly());
		wfaGlossaryConnectionInfo.setSessionUser(ContextHolder.getContext().getUsername());
		return wfaGlossaryConnectionInfo;
	}

	/**
	 * The connector is built even when connect is false, so a bad URL throws either way. When
	 * connecting, the locales come from the server and read-only is combined with the server's
	 * flag.
	 */
	private GlossaryConnectionDescriptor openGlGlossary(GlGlossaryConnectionDescriptor glDescriptor, boolean connect,
			GlossaryConnectorProcessor connectorProcessor) throws TmFatalVersionException {
		ConnectionInfo connInfo = getGlGlossaryConnectionInfo(glDescriptor);
		GlossaryConnector connector = createGlossaryConnector(connInfo, connectorProcessor);
		GlGlossaryConnectionDescriptor descriptor;

		if (connect) {
			boolean reattemptConnection = true;
			ServerInfo serverInfo = testConnectionAndProvideServerInfo(connectorProcessor,
					ProcessMonitor.NULL_PROCESS_MONITOR, connector, reattemptConnection);
			descriptor = provideGlGlossaryConnectionDescriptor(glDescriptor, serverInfo);
		} else {
			descriptor = provideGlGlossaryConnectionDescriptor(glDescriptor);
		}
		return descriptor;
	}

	/**
	 * Even when connecting, the locales stay the descriptor's own; only read-only takes the
	 * server's answer into account.
	 */
	private GlossaryConnectionDescriptor openHttpGlossary(HttpGlossaryConnectionDescriptor httpDescriptor,
			boolean connect, GlossaryConnectorProcessor connectorProcessor) throws TmFatalVersionException {
		ConnectionInfo connInfo = getHttpGlossaryConnectionInfo(httpDescriptor);
		GlossaryConnector connector = createGlossaryConnector(connInfo, connectorProcessor);
		HttpGlossaryConnectionDescriptor descriptor;
		if (connect) {
			boolean reattemptConnection = true;
			ServerInfo serverInfo = testConnectionAndProvideServerInfo(connectorProcessor,
					ProcessMonitor.NULL_PROCESS_MONITOR, connector, reattemptConnection);
			descriptor = provideHttpGlossaryConnectionDescriptor(httpDescriptor, serverInfo);
		} else {
			descriptor = provideHttpGlossaryConnectionDescriptor(httpDescriptor);
		}
		return descriptor;
	}

	/**
	 * A connection info and connector are built only when connect is set, and the caller's monitor
	 * is passed through to the connect. Both paths reset the creation date to the time of opening.
	 */
	private GlossaryConnectionDescriptor openLocalGlossary(LocalGlossaryConnectionDescriptor localDescriptor,
			boolean connect, GlossaryConnectorProcessor connectorProcessor, ProcessMonitor monitor)
			throws GlossaryServiceException, TmFatalVersionException {
		long start = LOG.isDebugEnabled() ? System.currentTimeMillis() : 0;
		LocalGlossaryConnectionDescriptor descriptor;
		if (connect) {
			ConnectionInfo connInfo = getLocalConnectionInfo(localDescriptor);
			GlossaryConnector connector = createGlossaryConnector(connInfo, connectorProcessor);

			boolean reattemptConnection = true;
			ServerInfo serverInfo = testConnectionAndProvideServerInfo(connectorProcessor, monitor, connector,
					reattemptConnection);
			descriptor = provideLocalGlossaryConnectionDescriptor(localDescriptor, serverInfo);
		} else {
			descriptor = provideLocalGlossaryConnectionDescriptor(localDescriptor);
		}

		descriptor.setCreationDate(System.currentTimeMillis());
		if (LOG.isDebugEnabled()) {
			LOG.debug(String.format("Successfully opened local glossary in\t%dms", //$NON-NLS-1$
					System.currentTimeMillis() - start));
		}
		return descriptor;
	}

	/**
	 * When connecting, the server's locales must match the descriptor's or
	 * GlossaryServiceException is thrown, and the server's name becomes a fallback name. Without
	 * connect, the name passed on is null.
	 */
	private GlossaryConnectionDescriptor openWfaGlossary(WfaGlossaryConnectionDescriptor wfaDescriptor, boolean connect,
			GlossaryConnectorProcessor connectorProcessor) throws TmFatalVersionException {
		ConnectionInfo connInfo = getWfaGlossaryConnectionInfo(wfaDescriptor);
		GlossaryConnector connector = createGlossaryConnector(connInfo, connectorProcessor);

		String name = null;
		if (connect) {
			boolean reattemptConnection = true;
			ServerInfo serverInfo = testConnectionAndProvideServerInfo(connectorProcessor,
					ProcessMonitor.NULL_PROCESS_MONITOR, connector, reattemptConnection);
			checkServerInfoLocales(serverInfo, wfaDescriptor);
			name = serverInfo.getName();
		}

		return provideWfaGlossaryConnectionDescriptor(wfaDescriptor, name);
	}

	/**
	 * Plain copy used when not connecting; an empty symbolic name becomes null rather than "".
	 */
	private GlGlossaryConnectionDescriptor provideGlGlossaryConnectionDescriptor(
			GlGlossaryConnectionDescriptor glDescriptor) {
		Locale sourceLocale = glDescriptor.getSourceLocale();
		Locale targetLocale = glDescriptor.getTargetLocale();
		boolean selected = glDescriptor.isSelected();
		String name = null;
		if (StringUtils.isNotEmpty(glDescriptor.getSymbolicName())) {
			name = glDescriptor.getSymbolicName();
		}
		String url = glDescriptor.getUrl();
		boolean readOnly = glDescriptor.isReadOnly();

		return createGlGlossaryDescriptor(url, name, sourceLocale, targetLocale, readOnly, selected);
	}

	/**
	 * Locales come from the server. Read-only is true if either side says so: a descriptor false
	 * with a server true gives true, and a descriptor true stays true whatever the server reports.
	 */
	private GlGlossaryConnectionDescriptor provideGlGlossaryConnectionDescriptor(
			GlGlossaryConnectionDescriptor glDescriptor, ServerInfo serverInfo) {
		Locale sourceLocale = serverInfo.getSourceLocale();
		Locale targetLocale = serverInfo.getTargetLocale();
		boolean selected = glDescriptor.isSelected();
		String name = null;
		if (StringUtils.isNotEmpty(glDescriptor.getSymbolicName())) {
			name = glDescriptor.getSymbolicName();
		}
		String url = glDescriptor.getUrl();
		boolean readOnly = glDescriptor.isReadOnly() ? true : serverInfo.isReadOnly();

		return createGlGlossaryDescriptor(url, name, sourceLocale, targetLocale, readOnly, selected);
	}

	/**
	 * Copy without server data; the URL flag is carried over unchanged.
	 */
	private HttpGlossaryConnectionDescriptor provideHttpGlossaryConnectionDescriptor(
			HttpGlossaryConnectionDescriptor httpDescriptor) {
		Locale sourceLocale = httpDescriptor.getSourceLocale();
		Locale targetLocale = httpDescriptor.getTargetLocale();
		boolean selected = httpDescriptor.isSelected();
		String name = null;
		if (StringUtils.isNotEmpty(httpDescriptor.getSymbolicName())) {
			name = httpDescriptor.getSymbolicName();
		}
		String url = httpDescriptor.getUrl();
		boolean readOnly = httpDescriptor.isReadOnly();
		boolean useObfuscatedUrl = httpDescriptor.isUseObfuscatedUrl();

		return createHttpGlossaryDescriptor(url, name, sourceLocale, targetLocale, readOnly, selected, useObfuscatedUrl);
	}

	/**
	 * Read-only follows the same either-side rule as the GL variant, but the locales stay the
	 * descriptor's.
	 */
	private HttpGlossaryConnectionDescriptor provideHttpGlossaryConnectionDescriptor(
			HttpGlossaryConnectionDescriptor httpDescriptor, ServerInfo serverInfo) {
		Locale sourceLocale = httpDescriptor.getSourceLocale();
		Locale targetLocale = httpDescriptor.getTargetLocale();
		boolean selected = httpDescriptor.isSelected();
		String name = null;
		if (StringUtils.isNotEmpty(httpDescriptor.getSymbolicName())) {
			name = httpDescriptor.getSymbolicName();
		}
		String url = httpDescriptor.getUrl();
		boolean readOnly = httpDescriptor.isReadOnly() ? true : serverInfo.isReadOnly();
		boolean useObfuscatedUrl = httpDescriptor.isUseObfuscatedUrl();

		return createHttpGlossaryDescriptor(url, name, sourceLocale, targetLocale, readOnly, selected, useObfuscatedUrl);
	}

	/**
	 * Not-connected local copy; an empty symbolic name is stored as null.
	 */
	private LocalGlossaryConnectionDescriptor provideLocalGlossaryConnectionDescriptor(
			LocalGlossaryConnectionDescriptor localDescriptor) {
		String url = localDescriptor.getUrl();
		boolean readOnly = localDescriptor.isReadOnly();
		boolean selected = localDescriptor.isSelected();
		Locale sourceLocale = localDescriptor.getSourceLocale();
		Locale targetLocale = localDescriptor.getTargetLocale();
		String name = null;
		String symbolicName = localDescriptor.getSymbolicName();
		if (StringUtils.isNotEmpty(symbolicName)) {
			name = symbolicName;
		}
		return createLocalGlossaryDescriptor(url, name, sourceLocale, targetLocale, readOnly, selected);
	}

	/**
	 * Locales come from the server, and the name falls back to the server's name when the symbolic
	 * name is empty. Read-only is taken from the descriptor alone, not combined with the server's
	 * flag.
	 */
	private LocalGlossaryConnectionDescriptor provideLocalGlossaryConnectionDescriptor(
			LocalGlossaryConnectionDescriptor localDescriptor, ServerInfo serverInfo) {
		String url = localDescriptor.getUrl();
		boolean readOnly = localDescriptor.isReadOnly();
		boolean selected = localDescriptor.isSelected();
		Locale sourceLocale = serverInfo.getSourceLocale();
		Locale targetLocale = serverInfo.getTargetLocale();
		String name = serverInfo.getName();
		if (StringUtils.isNotEmpty(localDescriptor.getSymbolicName())) {
			name = localDescriptor.getSymbolicName();
		}

		return createLocalGlossaryDescriptor(url, name, sourceLocale, targetLocale, readOnly, selected);
	}

	/**
	 * A non-empty symbolic name overrides the name argument, so the server's name passed by
	 * openWfaGlossary is used only when the descriptor has none.
	 */
	private WfaGlossaryConnectionDescriptor provideWfaGlossaryConnectionDescriptor(
			WfaGlossaryConnectionDescriptor wfaDescriptor, String name) {
		Locale sourceLocale = wfaDescriptor.getSourceLocale();
		Locale targetLocale = wfaDescriptor.getTargetLocale();
		String symbName = wfaDescriptor.getSymbolicName();
		if (StringUtils.isNotEmpty(symbName)) {
			name = symbName;
		}
		String url = wfaDescriptor.getUrl();
		boolean readOnly = wfaDescriptor.isReadOnly();
		boolean selected = wfaDescriptor.isSelected();

		return createWfaGlossaryDescriptor(url, name, sourceLocale, targetLocale, readOnly, selected);
	}

	/**
	 * Makes at most two attempts: a TmIoException on the first attempt triggers one recursive call
	 * with reattemptConnection false, and a second TmIoException becomes GlossaryServiceException.
	 * TmFatalVersionException is rethrown unchanged, and other TmException or
	 * WfaWrongConnectionTypeException failures are wrapped with the generic message.
	 */
	private ServerInfo testConnectionAndProvideServerInfo(GlossaryConnectorProcessor connectorProcessor,
			ProcessMonitor monitor, GlossaryConnector connector, boolean reattemptConnection)
			throws TmFatalVersionException {
		ServerInfo serverInfo = null;
		try {
			connectorProcessor.connect(connector, monitor);
			serverInfo = connectorProcessor.getServerInfo(connector);
		} catch (TmIoException ex) {
			if (reattemptConnection) {
				LOG.debug("Socket connection timeout, attempting one more time."); //$NON-NLS-1$
				// Returning from inside the catch still runs the outer finally after the retry
				// returns, so on a retry disconnect is called once by the inner call and again
				// here.
				return testConnectionAndProvideServerInfo(connectorProcessor, monitor, connector, false);
			} else {
				throw new GlossaryServiceException(UNABLE_TO_CONNECT_TO_TERMINOLOGY, ex);
			}
		} catch (TmFatalVersionException ex) {
			throw ex;
		} catch (TmException | WfaWrongConnectionTypeException ex) {
			throw new GlossaryServiceException(UNABLE_TO_CONNECT_TO_TERMINOLOGY, ex);
		} finally {
			// Disconnect runs whether the attempt succeeded or threw, so the server info is read
			// within one connect-disconnect window.
			connectorProcessor.disconnect(connector);
		}

		return serverInfo;
	}
}
