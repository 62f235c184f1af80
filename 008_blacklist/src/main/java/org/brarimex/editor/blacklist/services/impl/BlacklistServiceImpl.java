package org.brarimex.editor.blacklist.services.impl;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.blacklist.descriptors.HttpBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.descriptors.LocalBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistConnector;
import org.brarimex.editor.blacklist.services.BlacklistConnectorProcessor;
import org.brarimex.editor.blacklist.services.BlacklistConnectorProcessorProvider;
import org.brarimex.editor.blacklist.services.BlacklistExportType;
import org.brarimex.editor.blacklist.services.BlacklistImportType;
import org.brarimex.editor.blacklist.services.BlacklistMigratorService;
import org.brarimex.editor.blacklist.services.BlacklistMigratorServiceException;
import org.brarimex.editor.blacklist.services.BlacklistMigratorServiceProvider;
import org.brarimex.editor.blacklist.services.BlacklistProjectConfigurationItem;
import org.brarimex.editor.blacklist.services.BlacklistRepositoryHolder;
import org.brarimex.editor.blacklist.services.BlacklistService;
import org.brarimex.editor.blacklist.services.BlacklistServiceErrorHolder;
import org.brarimex.editor.blacklist.services.BlacklistServiceException;
import org.brarimex.editor.blacklist.services.BlacklistServiceResult;
import org.brarimex.editor.blacklist.services.BlacklistTermImportPolicy;
import org.brarimex.editor.blacklist.services.CachedBlacklistRepositoriesProvider;
import org.brarimex.editor.blacklist.services.importexport.BlacklistExportImportProcessResult;
import org.brarimex.editor.branding.services.BrandingService;
import org.brarimex.editor.commons.process.DummyProcessMonitor;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.thread.load.ActivationSynchronizer;
import org.brarimex.editor.commons.utils.ClassLoaderReplacer;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.mastersettings.constants.SolrConfig;
import org.brarimex.editor.mastersettings.services.MasterSettingsService;
import org.brarimex.editor.solr.SolrConfigurator;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffTarget;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.LocaleAcceptanceLevel;
import org.brarimex.tm3.api.QueryMatchLocation;
import org.brarimex.tm3.api.SegmentSearchQuery;
import org.brarimex.tm3.api.ServerInfo;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.TmFatalVersionException;
import org.brarimex.tm3.api.TmInterruptedException;
import org.brarimex.tm3.api.TmInvalidIndexException;
import org.brarimex.tm3.api.TmIoException;
import org.brarimex.tm3.api.TmLoadRepositoryException;
import org.brarimex.tm3.api.TmLockedException;
import org.brarimex.tm3.api.TmMultiException;
import org.brarimex.tm3.api.TmNonMatchingLocalesException;
import org.brarimex.tm3.api.TmOldException;
import org.brarimex.tm3.api.TmParseException;
import org.brarimex.tm3.api.TmTimeoutException;
import org.brarimex.tm3.api.TmUpdateException;
import org.brarimex.tm3.api.blacklist.BlacklistTerm;
import org.brarimex.tm3.api.blacklist.IBlacklistComponentProvider;
import org.brarimex.tm3.api.blacklist.SegmentBlacklistTermHit;
import org.brarimex.tm3.commonlayer.BlacklistRepositoriesProvider;
import org.brarimex.tm3.commonlayer.ConnectorProvider;
import org.brarimex.tm3.httpconnector.HttpConnectorProvider;
import org.brarimex.tm3.solr.SolrConnectorProvider;
import org.brarimex.tm3.solr.blacklist.model.LocalSolrBlacklistConnectionInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Also hands out its migrator service and connector processor, and passes itself to the exception
 * fixer in fixSingleException, so fixers can reach the same collaborators as the service.
 */
public class BlacklistServiceImpl implements BlacklistService, BlacklistMigratorServiceProvider, BlacklistConnectorProcessorProvider {

	/**
	 * Number of fixer passes allowed per failing connection in recoverMultiException;
	 * fixSingleException shows how this count runs down.
	 */
	private static final int EXCEPTION_RECOVERY_ATTEMPTS = 5;

	private static final Logger LOG = LoggerFactory.getLogger(BlacklistServiceImpl.class);

	/**
	 * Call budget for searchInternal. Starting at 5, the search runs at most five times, with a
	 * recovery round after each of the first four multi-failures.
	 */
	private static final int METHOD_EXECUTION_AFTER_EXCEPTION_RECOVERY_ATTEMPTS = 5;

	/**
	 * Both locale acceptance levels are passed to the repositories provider factory whenever a
	 * provider is created; PARTIAL is used for reading and writing alike.
	 */
	private static final LocaleAcceptanceLevel TARGET_READ_LOCALE_ACCEPTANCE = LocaleAcceptanceLevel.PARTIAL;

	private static final LocaleAcceptanceLevel TARGET_WRITE_LOCALE_ACCEPTANCE = LocaleAcceptanceLevel.PARTIAL;

	/**
	 * Upper bound on the hits requested from searchSegmentTerms for one segment.
	 */
	protected static final int DEFAULT_CONCORDANCE_SEARCH_SET_SIZE = 100;

	protected static final String ERR_GENERAL_BLACKLIST_ERROR = Messages.getString("BlacklistServiceImpl.12"); //$NON-NLS-1$

	protected static final String ERR_GENERAL_ERROR = Messages.getString("BlacklistServiceImpl.13"); //$NON-NLS-1$

	protected static final String ERR_IO_ERROR = Messages.getString("BlacklistServiceImpl.14"); //$NON-NLS-1$

	protected static final String ERR_LOCKED = Messages.getString("BlacklistServiceImpl.15"); //$NON-NLS-1$

	protected static final String ERR_TIMEOUT = Messages.getString("BlacklistServiceImpl.16"); //$NON-NLS-1$

	protected static final String ERROR_DURING_CONNECTION = Messages.getString("BlacklistServiceImpl.1"); //$NON-NLS-1$

	/**
	 * Fuzzy matching stays off for blacklist searches; searchInternal copies this value into each
	 * query.
	 */
	protected static final boolean INCLUDE_FUZZY_MATCHES_OPTION = false;

	/**
	 * Not localized, unlike the other messages, and used only by provideCachedRepository.
	 */
	protected static final String REPOSITORY_HOLDER_IS_NULL = "RepositoryHolder configuration item is null"; //$NON-NLS-1$

	protected static final String UNABLE_TO_CONNECT_TO_BLACKLIST = Messages.getString("BlacklistCreator.0"); //$NON-NLS-1$

	/**
	 * Gate between activation and use: public methods call await() on it, and
	 * initializeSolrConfigurator counts it down in a finally block.
	 */
	private final ActivationSynchronizer _activationSynchronizer;

	/**
	 * The app resources, master settings and migrator services are read and written only through
	 * synchronized accessors, so a bind or unbind on one thread is seen by service calls on
	 * another.
	 */
	private AppResourcesService _appResourcesService;

	private final BlacklistConnectorProcessor _blacklistConnectorProcessor;

	/**
	 * Creator, exporter, importer and updater are set in the constructor and can be replaced
	 * through the protected setters further down.
	 */
	private BlacklistCreator _blacklistCreator;

	private final BlacklistExceptionFixerFactory _blacklistExceptionFixerFactory;

	private BlacklistExporter _blacklistExporter;

	private BlacklistImporter _blacklistImporter;

	private BlacklistMigratorService _blacklistMigratorService;

	private final BlacklistRepositoriesProviderFactory _blacklistRepositoriesProviderFactory;

	private BlacklistUpdater _blacklistUpdater;

	private BrandingService _brandingService;

	private MasterSettingsService _masterSettingsService;

	/**
	 * Wires default collaborators; every constructor ends in the private constructor below.
	 */
	public BlacklistServiceImpl() {
		this(new BlacklistConnectorProcessorImpl(), new BlacklistUpdater(), new BlacklistRepositoriesProviderFactory(), new BlacklistExceptionFixerFactory());
	}

	/**
	 * Same defaults, except that the supplied factory decides how repositories providers are built
	 * in createBlacklistRepositoriesProvider.
	 */
	public BlacklistServiceImpl(BlacklistRepositoriesProviderFactory blacklistRepositoriesProviderFactory) {
		this(new BlacklistConnectorProcessorImpl(), new BlacklistUpdater(), blacklistRepositoriesProviderFactory, new BlacklistExceptionFixerFactory());
	}

	/**
	 * Sets the collaborators and creates a fresh ActivationSynchronizer. Branding, master
	 * settings, app resources and migrator services stay null until their add methods are called.
	 */
	private BlacklistServiceImpl(
			BlacklistConnectorProcessor blacklistConnectorProcessor,
			BlacklistUpdater blacklistUpdater,
			BlacklistRepositoriesProviderFactory blacklistRepositoriesProviderFactory,
			BlacklistExceptionFixerFactory blacklistExceptionFixerFactory) {

		setBlacklistCreator(new BlacklistCreator());
		setBlacklistExporter(new BlacklistExporter());
		setBlacklistImporter(new BlacklistImporter());
		setBlacklistUpdater(blacklistUpdater);

		_blacklistConnectorProcessor = blacklistConnectorProcessor;
		_blacklistExceptionFixerFactory = blacklistExceptionFixerFactory;
		_blacklistRepositoriesProviderFactory = blacklistRepositoriesProviderFactory;

		_activationSynchronizer = new ActivationSynchronizer();
	}

	/**
	 * Lets a subclass supply its own connector processor. It is returned by
	 * getBlacklistConnectorProcessor and passed to the creator, exporter, importer and migrator.
	 */
	protected BlacklistServiceImpl(BlacklistConnectorProcessor blacklistConnectorProcessor) {
		this(blacklistConnectorProcessor, new BlacklistUpdater(), new BlacklistRepositoriesProviderFactory(), new BlacklistExceptionFixerFactory());
	}

	/**
	 * Bind hook for the app resources service, which initializeSolrConfigurator needs to create
	 * the temp directory.
	 */
	public void addAppResourcesService(AppResourcesService service) {
		setAppResourcesService(service);
	}

	/**
	 * Registers a descriptor on the item. When the item is already connected and the descriptor is
	 * selected, its connector is attached right away; otherwise the descriptor is only stored and
	 * gets connected by the next blacklistConnect.
	 */
	@Override
	public void addBlacklist(final BlacklistProjectConfigurationItem item, final BlacklistConnectionDescriptor newBlacklistConnectionDescriptor) {
		getActivationSynchronizer().await();

		new ClassLoaderReplacer<Void>(getSolrClassLoader()) {

			@Override
			public Void internallCall() {

				checkBlacklistItem(item);

				// addConnector runs before the descriptor is stored, so a connector failure throws
				// while the item still lacks the new descriptor.
				ConnectionInfo connectionInfo = addConnector(item, newBlacklistConnectionDescriptor);
				item.addBlacklistConnectionDescriptor(newBlacklistConnectionDescriptor);

				// A null info means nothing was connected, so no connection info is recorded for
				// this id.
				if (connectionInfo != null) {
					item.addNewConnectionInfo(newBlacklistConnectionDescriptor.getBlacklistId(), connectionInfo);
				}

				return null;
			}
		}.call();
	}

	/**
	 * Adds a source/target pair to the blacklist with the given id, using the target locale from
	 * that blacklist's connection info. The item must already be connected, because
	 * provideComponentProvider reads its repositories provider.
	 */
	public boolean addTerm(
			final String blacklistId,
			final BlacklistProjectConfigurationItem blacklistItem,
			final String source,
			final String target) throws BlacklistServiceException {
		getActivationSynchronizer().await();

		return new ClassLoaderReplacer<Boolean>(getSolrClassLoader()) {

			@Override
			public Boolean internallCall() {

				checkBlacklistItem(blacklistItem);

				IBlacklistComponentProvider componentProvider = provideComponentProvider(blacklistItem, blacklistId);

				BlacklistConnectionDescriptor connectionDescriptor = blacklistItem.getBlacklistConnectionDescriptorById(blacklistId);

				ConnectionInfo connectionInfo;
				// Any failure to build the connection info is logged and replaced by a generic
				// service error; the cause is not attached to the new exception.
				try {
					connectionInfo = getBlacklistCreator().provideConnectionInfo(connectionDescriptor);
				} catch (Exception e) {
					LOG.error(e.getMessage(), e);
					throw new BlacklistServiceException(Messages.getString("BlacklistServiceImpl.17")); //$NON-NLS-1$
				}
				// The locale is taken from the descriptor's connection info, not from the caller.
				Locale targetLocale = connectionInfo.getTarget();

				return getBlacklistUpdater().addTerm(componentProvider, source, target, targetLocale);
			}
		}.call();
	}

	/**
	 * Rebuilds the item's connection from scratch: it disposes of any existing provider, creates a
	 * new one, resolves connection infos for every selected descriptor, adds them as connectors,
	 * then connects. Per-blacklist failures do not abort the call. They are collected in the
	 * failed map, marked invalid on their descriptors and returned as errors next to a null value.
	 */
	@Override
	public BlacklistServiceResult<Void> blacklistConnect(
			final BlacklistProjectConfigurationItem item,
			final ProcessMonitor monitor) throws BlacklistServiceException {
		getActivationSynchronizer().await();

		return new ClassLoaderReplacer<BlacklistServiceResult<Void>>(getSolrClassLoader()) {

			@Override
			public BlacklistServiceResult<Void> internallCall() {

				// Check whether blacklistItem argument is null
				checkBlacklistItem(item);

				// Check whether monitor argument is null
				ProcessMonitor monitorToUse = checkMonitor(monitor);

				monitorToUse.started(Messages.getString("BlacklistServiceImpl.4")); //$NON-NLS-1$

				// If an old provider exists then dispose it
				BlacklistRepositoriesProvider repositoriesProvider = item.getRepositoriesProvider();
				// The old provider is disconnected before it is replaced, so its connections are
				// not left open; afterwards the item holds only the new provider.
				if (repositoriesProvider != null) {
					if (LOG.isWarnEnabled()) {
						LOG.warn("Repositories provider already exists. Deleting it...");
					}
					repositoriesProvider.disconnect();
				}

				// create a new repositories provider
				ConnectorProvider cp = createConnectorProvider();
				repositoriesProvider = createBlacklistRepositoriesProvider(cp);
				item.setRepositoriesProvider(repositoriesProvider);

				// infoMap maps each id still in play to its connection info, and failed maps each
				// id to the exception that took it out. addConnectors moves an id from infoMap to
				// failed. After a multi-exception, an id stays in infoMap and is also added to
				// failed.
				Map<String, ConnectionInfo> infoMap = new HashMap<String, ConnectionInfo>();
				Map<String, Exception> failed = new HashMap<String, Exception>();

				getConnectionInfosFromItems(item, infoMap, failed);

				addConnectors(infoMap, failed, item);

				// Update progress monitor
				monitorToUse.donePerc(30.0, Messages.getString("BlacklistServiceImpl.5")); //$NON-NLS-1$

				// A TmMultiException means only some connectors failed; those go to recovery and
				// the rest stay connected. Any other exception aborts the whole call with a
				// service error.
				try {
					repositoriesProvider.connect();
					refreshBlacklistDescriptors(repositoriesProvider, item, infoMap);

				} catch (TmMultiException e) {
					LOG.error(e.getMessage(), e);
					Map<String, TmException> exceptionMap = e.getExceptions();
					// Recovery changes exceptionMap in place: fixed entries are removed and new
					// errors replace old ones, so populateFailedMultiExceptions sees only what is
					// left.
					recoverMultiException(exceptionMap, infoMap, repositoriesProvider, cp, true, monitorToUse.getSubMonitor(30.0));
					// exceptions that that could not have been fixed
					populateFailedMultiExceptions(exceptionMap, infoMap, failed);
				} catch (TmException e) {
					LOG.error(e.getMessage(), e);
					// TODO This checked exception should be marshaled as an
					// informative exception
					throw new BlacklistServiceException(Messages.getString("BlacklistServiceImpl.6") + e); //$NON-NLS-1$
				} catch (Exception e) {
					LOG.error(e.getMessage(), e);
					// TODO This checked exception should be marshaled as an
					// informative exception
					throw new BlacklistServiceException(Messages.getString("BlacklistServiceImpl.7") + e); //$NON-NLS-1$
				} finally {
					// finished is reported in all three outcomes, including when an exception is
					// on its way out.
					monitorToUse.finished(Messages.getString("BlacklistServiceImpl.8")); //$NON-NLS-1$
				}

				BlacklistServiceResult<Void> result;
				// Descriptors of failed ids are set invalid, with their error message, inside
				// processFailedBlacklist.
				if (!failed.isEmpty()) {
					List<BlacklistServiceErrorInternal> errorList = processFailedBlacklist(failed, item, infoMap);
					result = new BlacklistServiceResult<>(null, convertToBlacklistServiceErrorHolderList(errorList));

				} else {
					result = new BlacklistServiceResult<>(null);
				}

				return result;
			}
		}.call();
	}

	/**
	 * Builds a standalone provider from a list of descriptors without touching any project item.
	 * All descriptors are added as connectors and then connected together. Any failure disconnects
	 * the partial provider and throws, so the caller gets either a connected holder or an
	 * exception.
	 */
	public BlacklistServiceResult<BlacklistRepositoryHolder> blacklistConnect(
			final List<BlacklistConnectionDescriptor> blacklistDescriptors,
			ProcessMonitor monitor) throws BlacklistServiceException {
		getActivationSynchronizer().await();

		// The monitor is resolved outside the replacer because the anonymous class needs a final
		// reference to it.
		final ProcessMonitor monitorToUse = checkMonitor(monitor);

		return new ClassLoaderReplacer<BlacklistServiceResult<BlacklistRepositoryHolder>>(getSolrClassLoader()) {

			@Override
			public BlacklistServiceResult<BlacklistRepositoryHolder> internallCall() {

				monitorToUse.started(Messages.getString("BlacklistServiceImpl.2")); //$NON-NLS-1$

				ConnectorProvider cp = createConnectorProvider();
				BlacklistRepositoriesProvider repositoriesProvider = createBlacklistRepositoriesProvider(cp);

				try {
					// Add connectors
					for (BlacklistConnectionDescriptor blacklistDescriptor : blacklistDescriptors) {
						ConnectionInfo connectionInfo = getBlacklistCreator().provideConnectionInfo(blacklistDescriptor);

						repositoriesProvider.addConnector(connectionInfo);
					}

					// Then connect to repositories
					monitorToUse.donePerc(30, Messages.getString("BlacklistServiceImpl.3")); //$NON-NLS-1$

					repositoriesProvider.connect();

					monitorToUse.donePerc(30, Messages.getString("BlacklistServiceImpl.9")); //$NON-NLS-1$

				} catch (Exception e) {
					LOG.error(e.getMessage(), e);
					repositoriesProvider.disconnect();
					// TODO This checked exception should be marshaled as an
					// informative exception
					throw new BlacklistServiceException(ERROR_DURING_CONNECTION);
				}

				monitorToUse.finished(Messages.getString("BlacklistServiceImpl.10")); //$NON-NLS-1$

				return new BlacklistServiceResult<BlacklistRepositoryHolder>(new BlacklistRepositoryHolder(repositoriesProvider));
			}
		}.call();
	}

	/**
	 * Creates a connector for one descriptor through the creator, using this service's connector
	 * processor and the branding user agent.
	 */
	@Override
	public BlacklistConnector createConnector(final BlacklistConnectionDescriptor descriptor) {
		getActivationSynchronizer().await();

		return new ClassLoaderReplacer<BlacklistConnector>(getSolrClassLoader()) {

			@Override
			public BlacklistConnector internallCall() {
				// The user agent comes from the branding service, so that service must be bound
				// before this call.
				return getBlacklistCreator().createConnector(descriptor, getBlacklistConnectorProcessor(),
						getBrandingService().getUserAgentInfo());
			}
		}.call();
	}

	/**
	 * Only builds a descriptor; no connection is made here, so no class loader switch is needed.
	 */
	@Override
	public HttpBlacklistConnectionDescriptor createHttpBlacklistDescriptor(
			String url,
			String symbolicName,
			Locale targetLocale,
			boolean readOnly,
			boolean selected,
			boolean useObfuscatedUrl) {
		getActivationSynchronizer().await();

		return createHttpBlacklistDescriptorInternal(url,
				symbolicName, targetLocale, readOnly, selected, useObfuscatedUrl);
	}

	/**
	 * Rejects descriptors whose symbolic name or URL is empty before handing creation to the
	 * creator.
	 */
	@Override
	public LocalBlacklistConnectionDescriptor createLocalBlacklist(final LocalBlacklistConnectionDescriptor descriptor) {
		getActivationSynchronizer().await();

		return new ClassLoaderReplacer<LocalBlacklistConnectionDescriptor>(getSolrClassLoader()) {

			@Override
			public LocalBlacklistConnectionDescriptor internallCall() {
				if (StringUtils.isEmpty(descriptor.getSymbolicName()) || StringUtils.isEmpty(descriptor.getUrl())) {
					throw new BlacklistServiceException(Messages.getString("BlacklistServiceImpl.18")); //$NON-NLS-1$
				} else {
					return getBlacklistCreator().createLocalBlacklist(descriptor);
				}
			}
		}.call();
	}

	/**
	 * Builds a descriptor only; the path is passed on to the creator as given.
	 */
	@Override
	public LocalBlacklistConnectionDescriptor createLocalBlacklistDescriptor(
			String blacklistPath,
			String symbolicName,
			Locale targetLocale,
			boolean readOnly,
			boolean selected) {
		getActivationSynchronizer().await();

		return getBlacklistCreator().createLocalBlacklistDescriptor(blacklistPath, symbolicName, targetLocale, readOnly, selected);
	}

	/**
	 * Disconnects the provider, detaches it from the item and clears all recorded connection
	 * infos. Descriptors are kept, so a later blacklistConnect can reconnect them. An item without
	 * a provider is left unchanged.
	 */
	@Override
	public void disconnectAllBlacklists(final BlacklistProjectConfigurationItem item)
			throws BlacklistServiceException {
		getActivationSynchronizer().await();

		new ClassLoaderReplacer<Void>(getSolrClassLoader()) {

			@Override
			public Void internallCall() {
				checkBlacklistItem(item);
				BlacklistRepositoriesProvider repositoriesProvider =
						checkItemAndGetProvider(item);
				if (repositoriesProvider != null) {
					repositoriesProvider.disconnect();
					item.setRepositoriesProvider(null);
					item.removeAllConnectionInfos();
				}

				return null;
			}
		}.call();

	}

	/**
	 * Exports through exportBlacklistInternal, allowing one migrate-and-retry on a version error.
	 */
	@Override
	public BlacklistExportImportProcessResult exportBlacklist(
			final BlacklistConnector connector,
			final String exportPath,
			final BlacklistExportType exportType,
			final ProcessMonitor processMonitor,
			final boolean selected) {
		getActivationSynchronizer().await();

		return new ClassLoaderReplacer<BlacklistExportImportProcessResult>(getSolrClassLoader()) {

			@Override
			public BlacklistExportImportProcessResult internallCall() {
				final boolean reattemptConnection = true;
				return exportBlacklistInternal(connector, exportPath, exportType,
						processMonitor, selected, reattemptConnection);
			}
		}.call();
	}

	@Override
	public BlacklistConnectorProcessor getBlacklistConnectorProcessor() {
		return _blacklistConnectorProcessor;
	}

	/**
	 * Null while no migrator service is bound; the migration paths call it without a null check.
	 */
	@Override
	public synchronized BlacklistMigratorService getBlacklistMigratorService() {
		return _blacklistMigratorService;
	}

	/**
	 * Imports through importBlacklistInternal, allowing one migrate-and-retry on a version error.
	 */
	@Override
	public BlacklistExportImportProcessResult importBlacklist(
			final BlacklistConnector connector,
			final String importPath,
			final BlacklistImportType importType,
			final BlacklistTermImportPolicy policy,
			final boolean clearBeforeImport,
			final ProcessMonitor monitor,
			final boolean readOnly,
			final boolean selected) throws BlacklistServiceException {
		getActivationSynchronizer().await();

		return new ClassLoaderReplacer<BlacklistExportImportProcessResult>(getSolrClassLoader()) {

			@Override
			public BlacklistExportImportProcessResult internallCall() {
				final boolean reattempt = true;
				return importBlacklistInternal(connector, importPath, importType,
						policy, clearBeforeImport, monitor, readOnly, selected, reattempt);
			}
		}.call();
	}

	/**
	 * Decides whether a descriptor change needs a reconnect: a non-null new URL that differs from
	 * the old one, or a change in read-only or selected. A null new URL leaves the URL out of the
	 * comparison. Example: same URL and readOnly going from false to true gives true; a change to
	 * the symbolic name alone gives false.
	 */
	@Override
	public boolean isBlacklistReconnectNeeded(BlacklistConnectionDescriptor newData,
											  BlacklistConnectionDescriptor oldDescriptor) {
		getActivationSynchronizer().await();

		boolean reconnect = false;

		String newUrl = newData.getUrl();
		String oldUrl = oldDescriptor.getUrl();

		boolean newReadOnly = newData.isReadOnly();
		boolean oldReadOnly = oldDescriptor.isReadOnly();

		boolean newSelected = newData.isSelected();
		boolean oldSelected = oldDescriptor.isSelected();

		if ((newUrl != null && !oldUrl.equals(newUrl)) || newReadOnly != oldReadOnly || newSelected != oldSelected) {
			reconnect = true;
		}

		return reconnect;
	}

	/**
	 * Returns true as soon as any connection info is not a LocalSolrBlacklistConnectionInfo, for
	 * example one HTTP connection among local ones. No provider, or a TmException from
	 * getConnectionInfos (logged), gives false.
	 */
	public boolean isRemoteConnectionUsed(BlacklistRepositoryHolder repositoryHolder) {
		getActivationSynchronizer().await();

		boolean remoteConnectionUsed = false;

		BlacklistRepositoriesProvider repositoriesProvider = repositoryHolder.getRepositoriesProvider();

		if (repositoriesProvider != null) {
			try {
				for (ConnectionInfo info : repositoriesProvider.getConnectionInfos()) {
					if (info instanceof LocalSolrBlacklistConnectionInfo) {
						continue;
					} else {
						remoteConnectionUsed = true;

						break;
					}
				}

			} catch (TmException e) {
				LOG.error(e.getMessage(), e);
			}
		}

		return remoteConnectionUsed;
	}

	/**
	 * Opens a descriptor through openDescriptorInternal, allowing one migrate-and-retry on a
	 * version error.
	 */
	@Override
	public BlacklistConnectionDescriptor openDescriptor(
			final BlacklistConnectionDescriptor descriptor,
			final boolean connectInd,
			final ProcessMonitor monitor) {
		getActivationSynchronizer().await();

		return new ClassLoaderReplacer<BlacklistConnectionDescriptor>(getSolrClassLoader()) {

			@Override
			public BlacklistConnectionDescriptor internallCall() {
				final boolean reattempt = true;
				return openDescriptorInternal(descriptor, connectInd, monitor, reattempt);
			}
		}.call();
	}

	/**
	 * Wraps the holder's provider in a cached view built over a fresh ConnectorProvider. A null
	 * holder throws. A holder without a provider, or a TmException while building the cache,
	 * returns null.
	 */
	public CachedBlacklistRepositoriesProvider provideCachedRepository(BlacklistRepositoryHolder repositoryHolder) {
		getActivationSynchronizer().await();

		CachedBlacklistRepositoriesProvider cachedRep = null;

		if (repositoryHolder == null) {
			throw new BlacklistServiceException(REPOSITORY_HOLDER_IS_NULL);
		}

		BlacklistRepositoriesProvider repositoriesProvider = repositoryHolder.getRepositoriesProvider();
		if (repositoriesProvider != null) {
			try {
				cachedRep = new CachedBlacklistRepositoriesProviderImpl(createConnectorProvider(), repositoriesProvider);
			} catch (TmException e) {
				LOG.error(e.getMessage(), e);
			}
		}

		return cachedRep;
	}

	/**
	 * Unbind hook: clears the field only if the given service equals the one currently bound, so
	 * unbinding an instance that was already replaced leaves the newer one in place.
	 */
	public void removeAppResourcesService(AppResourcesService service) {
		if (service.equals(getAppResourcesService())) {
			setAppResourcesService(null);
		}
	}

	/**
	 * Detaches the connector when the item is connected, then drops the descriptor. If removing
	 * the connector throws, the descriptor stays on the item.
	 */
	@Override
	public void removeBlacklist(final BlacklistProjectConfigurationItem item, final String blacklistId) {
		getActivationSynchronizer().await();

		new ClassLoaderReplacer<Void>(getSolrClassLoader()) {

			@Override
			public Void internallCall() {
				checkBlacklistItem(item);
				BlacklistConnectionDescriptor connectionDescriptor = item.getBlacklistConnectionDescriptorById(blacklistId);
				removeConnector(item, connectionDescriptor);
				item.removeBlacklistConnectionDescriptor(blacklistId);

				return null;
			}
		}.call();

	}

	/**
	 * Removes one term by id from the blacklist with the given id; the item must be connected, as
	 * for addTerm.
	 */
	public boolean removeTerm(
			final String blacklistId,
			final BlacklistProjectConfigurationItem blacklistItem,
			final String termId) throws BlacklistServiceException {
		getActivationSynchronizer().await();

		return new ClassLoaderReplacer<Boolean>(getSolrClassLoader()) {

			@Override
			public Boolean internallCall() {
				checkBlacklistItem(blacklistItem);
				IBlacklistComponentProvider componentProvider = provideComponentProvider(blacklistItem, blacklistId);

				return getBlacklistUpdater().removeTerm(componentProvider, termId);
			}
		}.call();
	}

	@Override
	public BlacklistConnectionDescriptor replicateDescriptor(BlacklistConnectionDescriptor descriptor) {
		getActivationSynchronizer().await();

		BlacklistConnectionDescriptor createdDescriptor = null;

		if (descriptor instanceof HttpBlacklistConnectionDescriptor) {
			HttpBlacklistConnectionDescriptor httpDescriptor =
					(HttpBlacklistConnectionDescriptor) descriptor;

			createdDescriptor = createHttpBlacklistDescriptorInternal(httpDescriptor.getUrl(),
					httpDescriptor.getSymbolicName(), httpDescriptor.getTargetLocale(),
					httpDescriptor.isReadOnly(), httpDescriptor.isSelected(),
					httpDescriptor.isUseObfuscatedUrl());

		} else if (descriptor instanceof LocalBlacklistConnectionDescriptor) {
			LocalBlacklistConnectionDescriptor localDescriptor =
					(LocalBlacklistConnectionDescriptor) descriptor;

			createdDescriptor = createLocalBlacklistDescriptorInternal(localDescriptor.getUrl(), localDescriptor.getSymbolicName(),
																	   localDescriptor.getTargetLocale(), localDescriptor.isReadOnly(),
																	   localDescriptor.isSelected());

		} else {
			LOG.debug("Blacklist Connection Descriptor instance not recognized");
		}

		return createdDescriptor;
	}

	/**
	 * Searches the segment's target text for blacklist terms across the item's connected
	 * blacklists; searchInternal handles recovery from per-blacklist failures.
	 */
	public BlacklistServiceResult<List<SegmentBlacklistTermHit>> search(
			final BlacklistProjectConfigurationItem blacklistItem,
			final XliffSegment segment) {
		getActivationSynchronizer().await();

		return new ClassLoaderReplacer<BlacklistServiceResult<List<SegmentBlacklistTermHit>>>(getSolrClassLoader()) {

			@Override
			public BlacklistServiceResult<List<SegmentBlacklistTermHit>> internallCall() {
				checkBlacklistItem(blacklistItem);
				return searchInternal(blacklistItem, segment, METHOD_EXECUTION_AFTER_EXCEPTION_RECOVERY_ATTEMPTS);
			}
		}.call();
	}

	/**
	 * Changes the source and target of an existing term through the updater and returns the
	 * updated term.
	 */
	public BlacklistTerm update(
			final String blacklistId,
			final BlacklistProjectConfigurationItem blacklistItem,
			final String termId,
			final String source,
			final String target) {
		getActivationSynchronizer().await();

		return new ClassLoaderReplacer<BlacklistTerm>(getSolrClassLoader()) {

			@Override
			public BlacklistTerm internallCall() {
				checkBlacklistItem(blacklistItem);
				IBlacklistComponentProvider componentProvider = provideComponentProvider(blacklistItem, blacklistId);

				return getBlacklistUpdater().update(componentProvider, termId, source, target);
			}
		}.call();
	}

	@Override
	public void updateBlacklist(
			final BlacklistProjectConfigurationItem item,
			final String blId,
			final BlacklistConnectionDescriptor newDescriptor) {
		getActivationSynchronizer().await();

		new ClassLoaderReplacer<Void>(getSolrClassLoader()) {

			@Override
			public Void internallCall() {
				checkBlacklistItem(item);
				BlacklistConnectionDescriptor connectionDescriptor = item.getBlacklistConnectionDescriptorById(blId);

				String url = newDescriptor.getUrl();
				String newSymbolicName = newDescriptor.getSymbolicName();
				boolean newReadOnly = newDescriptor.isReadOnly();
				boolean newSelected = newDescriptor.isSelected();
				boolean valid = newDescriptor.isValid();
				boolean useObfuscatedUrl = false;

				if (connectionDescriptor instanceof HttpBlacklistConnectionDescriptor) {
					HttpBlacklistConnectionDescriptor httpBlacklistConnectionDescriptor =
							(HttpBlacklistConnectionDescriptor) connectionDescriptor;
					useObfuscatedUrl = httpBlacklistConnectionDescriptor.isUseObfuscatedUrl();
				}

				// The connector is removed before update() because removeConnector builds its
				// connection info from the descriptor's current values; the updated values are
				// then used to add it again.
				removeConnector(item, connectionDescriptor);

				connectionDescriptor.update(url, newSymbolicName, newReadOnly, newSelected, useObfuscatedUrl);

				ConnectionInfo connectionInfo = addConnector(item, connectionDescriptor);

				if (connectionInfo != null) {
					item.addNewConnectionInfo(connectionDescriptor.getBlacklistId(), connectionInfo);
				}

				// Validity is copied last, so it stays unchanged if re-adding the connector
				// throws.
				connectionDescriptor.setValid(valid);

				return null;
			}
		}.call();

	}

	/**
	 * Returns null without doing anything when the item is not connected or the descriptor is not
	 * selected; callers treat null as nothing to record. Any failure becomes a service error that
	 * names the descriptor's symbolic name.
	 */
	private ConnectionInfo addConnector(
			BlacklistProjectConfigurationItem item,
			BlacklistConnectionDescriptor newBlacklistConnectionDescriptor) {
		BlacklistRepositoriesProvider repositoriesProvider = item.getRepositoriesProvider();
		ConnectionInfo connectionInfo = null;

		if (repositoriesProvider != null && newBlacklistConnectionDescriptor.isSelected()) {
			try {
				connectionInfo = getBlacklistCreator().provideConnectionInfo(newBlacklistConnectionDescriptor);
				repositoriesProvider.addConnector(connectionInfo);
			} catch (Exception e) {
				LOG.error(e.getMessage(), e);
				throw new BlacklistServiceException(String.format(Messages.getString("BlacklistServiceImpl.19"),
						newBlacklistConnectionDescriptor.getSymbolicName())); //$NON-NLS-1$
			}
		}
		return connectionInfo;
	}

	/**
	 * Adds each resolved info to the provider and records it on the item. A failing entry is moved
	 * from infoMap to failed through the iterator, which avoids a ConcurrentModificationException
	 * while the entry set is being walked.
	 */
	private void addConnectors(
			Map<String, ConnectionInfo> infoMap,
			Map<String, Exception> failed, BlacklistProjectConfigurationItem item) {
		BlacklistRepositoriesProvider repositoriesProvider = item.getRepositoriesProvider();

		Iterator<Map.Entry<String, ConnectionInfo>> infoIterator = infoMap.entrySet().iterator();
		while (infoIterator.hasNext()) {
			Map.Entry<String, ConnectionInfo> blacklistData = infoIterator.next();

			ConnectionInfo connectionInfo = blacklistData.getValue();
			try {

				repositoriesProvider.addConnector(connectionInfo);
				item.addNewConnectionInfo(blacklistData.getKey(), connectionInfo);

			} catch (TmException | RuntimeException e) {
				LOG.error(e.getMessage(), e);

				String blacklistId = blacklistData.getKey();
				failed.put(blacklistId, e);
				infoIterator.remove();
			}
		}
	}

	/**
	 * Null check shared by all item-based operations, raised as a localized service error.
	 */
	private void checkBlacklistItem(BlacklistProjectConfigurationItem blacklistItem) {
		if (blacklistItem == null) {
			throw new BlacklistServiceException(Messages.getString("BlacklistServiceImpl.20")); //$NON-NLS-1$
		}
	}

	private BlacklistRepositoriesProvider checkItemAndGetProvider(BlacklistProjectConfigurationItem item) {
		checkBlacklistItem(item);
		return item.getRepositoriesProvider();
	}

	/**
	 * Substitutes a DummyProcessMonitor for null, so callers can report progress without checking.
	 */
	private ProcessMonitor checkMonitor(ProcessMonitor monitor) {
		if (monitor == null) {
			monitor = new DummyProcessMonitor();
		}

		return monitor;
	}

	/**
	 * Maps internal errors to their public holders; Stream.toList() returns an unmodifiable list.
	 */
	private List<BlacklistServiceErrorHolder> convertToBlacklistServiceErrorHolderList(
			List<BlacklistServiceErrorInternal> internalErrors) {
		return internalErrors.stream()
				.map(BlacklistServiceErrorInternal::getBlacklistServiceErrorHolder)
				.toList();
	}

	/**
	 * Chooses the recovery action and message by exception type. RECONNECT is used only for
	 * TmIoException, which fixBlacklistsThatNeedsToReconnect retries. CONTINUE (parse, timeout,
	 * update) keeps the blacklist connected, and every other type leads to DISCONNECT. The
	 * signature is a localized prefix plus the connection name when the info exists and has a
	 * non-empty name; for a null connectionInfo it is the prefix alone.
	 */
	private BlacklistServiceErrorInternal convertToErrorHolder(Exception exception, String tmId,
															   ConnectionInfo connectionInfo) {
		BlacklistServiceErrorActionType action = null;
		String message = null;
		String signature = Messages.getString("BlacklistServiceImpl.11") //$NON-NLS-1$
				+ (StringUtils.isNotEmpty(getConnectionInfoNameSafely(connectionInfo)) ? (" " + getConnectionInfoNameSafely(connectionInfo)) : ""); //$NON-NLS-1$
		if (exception instanceof TmInvalidIndexException) {
			action = BlacklistServiceErrorActionType.DISCONNECT;
			message = exception.getMessage();

		} else if (exception instanceof TmIoException) {
			action = BlacklistServiceErrorActionType.RECONNECT;
			message = ERR_IO_ERROR + exception.getMessage();

		} else if (exception instanceof TmLockedException) {
			action = BlacklistServiceErrorActionType.DISCONNECT;
			message = ERR_LOCKED;

		} else if (exception instanceof TmNonMatchingLocalesException) {
			action = BlacklistServiceErrorActionType.DISCONNECT;
			message = exception.getMessage();

		} else if (exception instanceof TmOldException) {
			action = BlacklistServiceErrorActionType.DISCONNECT;
			message = exception.getMessage();

		} else if (exception instanceof TmParseException) {
			action = BlacklistServiceErrorActionType.CONTINUE;
			message = exception.getMessage();

		} else if (exception instanceof TmTimeoutException) {
			action = BlacklistServiceErrorActionType.CONTINUE;
			message = ERR_TIMEOUT + exception.getMessage();

		} else if (exception instanceof TmUpdateException) {
			action = BlacklistServiceErrorActionType.CONTINUE;
			message = exception.getMessage();

		} else if (exception instanceof TmLoadRepositoryException) {
			action = BlacklistServiceErrorActionType.DISCONNECT;
			message = exception.getMessage();

		} else if (exception instanceof TmException) {
			action = BlacklistServiceErrorActionType.DISCONNECT;
			message = ERR_GENERAL_BLACKLIST_ERROR + exception.getMessage();

		} else {
			action = BlacklistServiceErrorActionType.DISCONNECT;
			message = ERR_GENERAL_ERROR + exception.getMessage();
		}
		return new BlacklistServiceErrorInternal(action, tmId, message, signature);
	}

	@Deprecated
	private BlacklistRepositoriesProvider createBlacklistRepositoriesProvider(ConnectorProvider cp) {
		try {
			BlacklistRepositoriesProvider blacklistProvider =
					getBlacklistRepositoriesProviderFactory().createProvider(
							cp, Collections.emptyList(),
							TARGET_READ_LOCALE_ACCEPTANCE, TARGET_WRITE_LOCALE_ACCEPTANCE);

			if (LOG.isDebugEnabled()) {
				LOG.debug("Unable to get active BlProject"); //$NON-NLS-1$
			}

			return blacklistProvider;
		} catch (TmException e) {
			LOG.error(e.getMessage(), e);
			throw new BlacklistServiceException(e.getMessage());
		}
	}

	/**
	 * Builds a ConnectorProvider that handles Solr and HTTP connections. A new one is made for
	 * each connect and cache operation, and blacklistConnect passes the same instance on to
	 * recovery.
	 */
	private ConnectorProvider createConnectorProvider() {
		ConnectorProvider cp = new ConnectorProvider(null);
		cp.addConnectorProvider(new SolrConnectorProvider());
		cp.addConnectorProvider(new HttpConnectorProvider());

		return cp;
	}

	private HttpBlacklistConnectionDescriptor createHttpBlacklistDescriptorInternal(String url, String symbolicName,
																					Locale targetLocale, boolean readOnly,
																					boolean selected, boolean useObfuscatedUrl) {
		return getBlacklistCreator().createHttpBlacklistDescriptor(url, symbolicName, targetLocale, readOnly,
																   selected, useObfuscatedUrl);
	}

	private BlacklistConnectionDescriptor createLocalBlacklistDescriptorInternal(String url, String symbolicName,
																				 Locale targetLocale, boolean readOnly,
																				 boolean selected) {
		return getBlacklistCreator().createLocalBlacklistDescriptor(url, symbolicName, targetLocale, readOnly,
																	selected);
	}

	/**
	 * Final cleanup when search retries run out: marks non-CONTINUE errors invalid and removes
	 * their connectors without trying any reconnect.
	 */
	private void disconnectInvalidBlacklist(BlacklistProjectConfigurationItem blacklistItem, Map<String,
										ConnectionInfo> infoMap, List<BlacklistServiceErrorInternal> blacklistErrorsList) {
		if (!blacklistErrorsList.isEmpty()) {
			markInvaliBlacklist(blacklistErrorsList, blacklistItem);
			removeInvalidBlacklistFromRepository(blacklistErrorsList, blacklistItem, infoMap);
		}

	}

	/**
	 * On TmFatalVersionException the blacklist is migrated and the export is retried once with
	 * reattempt off. A second version error is returned inside the result rather than thrown.
	 * Other exceptions are not caught here.
	 */
	private BlacklistExportImportProcessResult exportBlacklistInternal(
			final BlacklistConnector connector,
			final String exportPath,
			final BlacklistExportType exportType,
			final ProcessMonitor processMonitor,
			final boolean selected,
			final boolean reattemtpConnection) {
		BlacklistExportImportProcessResult exportImportProcessResult = null;
		try {
			exportImportProcessResult = getBlacklistExporter().exportBlacklist(
					getBlacklistConnectorProcessor(), connector,
					getBlacklistConnectorProcessor(), exportPath,
					exportType, processMonitor);
		} catch (TmFatalVersionException e) {
			if (reattemtpConnection) {
				migrateBlacklistAtExport(connector, processMonitor, selected);
				exportImportProcessResult = exportBlacklistInternal(connector, exportPath, exportType,
						processMonitor, selected, false);
			} else {
				exportImportProcessResult = new BlacklistExportImportProcessResult();
				exportImportProcessResult.setError(e);
			}
		}
		return exportImportProcessResult;
	}

	/**
	 * Retries RECONNECT errors by removing and re-adding their connector. Each success drops the
	 * error from the list and makes the method return true. The loop runs over an array copy, so
	 * removals from errors do not disturb the iteration.
	 */
	private boolean fixBlacklistsThatNeedsToReconnect(List<BlacklistServiceErrorInternal> errors,
													  BlacklistProjectConfigurationItem item,
													  Map<String, ConnectionInfo> infoMap) {
		boolean someConnectionIsFixed = false;

		BlacklistServiceErrorInternal[] errorsArray = errors.toArray(new BlacklistServiceErrorInternal[errors.size()]);

		for (BlacklistServiceErrorInternal errorInternal : errorsArray) {

			if (errorInternal.getAction() == BlacklistServiceErrorActionType.RECONNECT) {
				ConnectionInfo connectionInfo = infoMap.get(errorInternal.getBlacklistId());
				BlacklistRepositoriesProvider repositoriesProvider = item.getRepositoriesProvider();

				boolean connectorReconnected = false;

				try {
					// to be sure we are in a consistent state we remove
					// the connector
					removeConnector(repositoriesProvider, connectionInfo);
				} catch (BlacklistServiceException exception) {
					LOG.error(exception.getMessage(), exception);
				}

				try {
					// we try to add the connector back
					connectorReconnected = repositoriesProvider.addConnector(connectionInfo);

				} catch (TmException exception) {
					LOG.error(exception.getMessage(), exception);
				}

				if (connectorReconnected) {
					errors.remove(errorInternal);
					someConnectionIsFixed = true;
				}
			}
		}

		return someConnectionIsFixed;
	}

	/**
	 * Runs the fixer for one connection's exception and, on success, optionally re-adds the
	 * connector. If fixing throws a new TmException, it recurses with that exception, one attempt
	 * fewer and no backup. The count is checked before it drops: starting at 5, fixer calls are
	 * made with 5, 4, 3, 2 and 1 left, and a sixth entry with 0 rethrows the last exception. A
	 * BlacklistMigratorServiceException stops the chain and returns false.
	 */
	private boolean fixSingleException(
			TmException tmException, ConnectionInfo connectionInfo,
			BlacklistRepositoriesProvider repositoriesProvider,
			ConnectorProvider connectorProvider, boolean connect,
			int attemptsLeftParameter,
			BlacklistExceptionFixer blacklistExceptionFixer,
			ProcessMonitor processMonitor, boolean createBackup)
			throws TmException {

		boolean fixed = false;

		int attemptsLeft = attemptsLeftParameter;

		if (attemptsLeft-- > 0) {
			try {

				boolean partiallyFixed = blacklistExceptionFixer.fixSingleException(
						this, tmException, connectionInfo, processMonitor, createBackup,
						getBrandingService().getUserAgentInfo(), repositoriesProvider);
				// connect is true when called from blacklistConnect, so a fixed connection is
				// attached to the live provider again.
				if (connect && partiallyFixed) {
					repositoriesProvider.addConnector(connectionInfo);
				}

				fixed = partiallyFixed;

			} catch (BlacklistMigratorServiceException e) {
				LOG.error(e.getMessage(), e);

			} catch (TmException e) {
				LOG.error(e.getMessage(), e);
				// A backup is requested only on the first fixer call; recursive retries pass
				// false.
				boolean shouldCreateBackup = false;

				// do a recursive call
				fixed = fixSingleException(e, connectionInfo, repositoriesProvider,
						connectorProvider, connect, attemptsLeft,
						blacklistExceptionFixer, processMonitor, shouldCreateBackup);
			}

			return fixed;

		} else {
			throw tmException;
		}
	}

	private ActivationSynchronizer getActivationSynchronizer() {
		return _activationSynchronizer;
	}

	private synchronized AppResourcesService getAppResourcesService() {
		return _appResourcesService;
	}

	private BlacklistCreator getBlacklistCreator() {
		return _blacklistCreator;
	}

	private BlacklistExceptionFixerFactory getBlacklistExceptionFixerFactory() {
		return _blacklistExceptionFixerFactory;
	}

	private BlacklistExporter getBlacklistExporter() {
		return _blacklistExporter;
	}

	private BlacklistImporter getBlacklistImporter() {
		return _blacklistImporter;
	}

	private BlacklistRepositoriesProviderFactory getBlacklistRepositoriesProviderFactory() {
		return _blacklistRepositoriesProviderFactory;
	}

	private BlacklistUpdater getBlacklistUpdater() {
		return _blacklistUpdater;
	}

	private BrandingService getBrandingService() {
		return _brandingService;
	}

	/**
	 * Null-tolerant name lookup used for error signatures of ids whose info was never resolved.
	 */
	private String getConnectionInfoNameSafely(ConnectionInfo connectionInfo) {
		return connectionInfo != null ? connectionInfo.getName() : null;
	}

	/**
	 * Resolves connection infos only for selected descriptors and splits their ids between
	 * createdInfos and failedInfos; unselected blacklists appear in neither map.
	 */
	private void getConnectionInfosFromItems(BlacklistProjectConfigurationItem item,
			Map<String, ConnectionInfo> createdInfos, Map<String, Exception> failedInfos) {
		for (String key : item.getBlacklistIds()) {
			BlacklistConnectionDescriptor descriptor = item.getBlacklistConnectionDescriptorById(key);

			if (descriptor.isSelected()) {

				try {
					ConnectionInfo info = getBlacklistCreator().provideConnectionInfo(descriptor);
					createdInfos.put(key, info);

				} catch (Exception e) {
					LOG.error(e.getMessage(), e);
					failedInfos.put(key, e);
				}
			}
		}
	}

	private synchronized MasterSettingsService getMasterSettingsService() {
		return _masterSettingsService;
	}

	/**
	 * Same selection and split as getConnectionInfosFromItems; the search recovery path uses it to
	 * rebuild the id-to-info map after a multi-exception.
	 */
	private void getSelectedConnectionInfosFromItems(BlacklistProjectConfigurationItem item,
													 Map<String, ConnectionInfo> createdInfos, Map<String, Exception> failedInfos) {

		for (String key : item.getBlacklistIds()) {
			BlacklistConnectionDescriptor descriptor = item.getBlacklistConnectionDescriptorById(key);

			if (descriptor.isSelected()) {
				try {
					ConnectionInfo info = getBlacklistCreator().provideConnectionInfo(descriptor);
					createdInfos.put(key, info);

				} catch (Exception e) {
					LOG.error(e.getMessage(), e);
					failedInfos.put(key, e);
				}
			}
		}
	}

	/**
	 * Class loader of SolrConfigurator, handed to every ClassLoaderReplacer in this class.
	 */
	private ClassLoader getSolrClassLoader() {
		return SolrConfigurator.class.getClassLoader();
	}

	/**
	 * Follows the same pattern as exportBlacklistInternal: one migration and retry on a version
	 * error, after which the error is returned in the result. readOnly and selected are used only
	 * for the migration.
	 */
	private BlacklistExportImportProcessResult importBlacklistInternal(BlacklistConnector connector,
																	   String importPath, BlacklistImportType importType,
																	   BlacklistTermImportPolicy policy, boolean clearBeforeImport,
																	   ProcessMonitor monitor, boolean readOnly, boolean selected,
																	   boolean reattempt) throws BlacklistServiceException {
		BlacklistExportImportProcessResult exportImportProcessResult = null;

		try {
			exportImportProcessResult = getBlacklistImporter().importBlacklist(getBlacklistConnectorProcessor(),
																			   connector, importPath, importType, policy,
																			   clearBeforeImport, monitor);

		} catch (TmFatalVersionException e) {
			if (reattempt) {
				migrateBlacklistAtImport(connector, monitor, readOnly, selected);
				exportImportProcessResult = importBlacklistInternal(connector, importPath, importType, policy,
																	clearBeforeImport,
																	monitor, readOnly, selected, false);
			} else {
				exportImportProcessResult = new BlacklistExportImportProcessResult();

				exportImportProcessResult.setError(e);
			}
		}

		return exportImportProcessResult;
	}

	/**
	 * Runs on the thread started by activate(): creates a temp directory, reads the batch search
	 * timeout from master settings and configures Solr. Any exception, including one caused by an
	 * unbound service, is logged and configureSolr is skipped. The countDown in finally runs
	 * whether or not configuration succeeded.
	 */
	private void initializeSolrConfigurator() {
		try {
			File tmTempDir =
					getAppResourcesService().getTempResourcesProvider().createTempTmDir();
			Integer batchSocketTimeout = getMasterSettingsService().getConfiguration(
					SolrConfig.GLOSSARY_BATCH_SEARCH_TIMEOUT_PROPERTY);
			SolrConfigurator.configureSolr(batchSocketTimeout, tmTempDir.getAbsolutePath());

		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
		} finally {
			getActivationSynchronizer().countDown();
		}
	}

	/**
	 * Search is skipped for a segment with no target or an empty target text; searchInternal then
	 * returns an empty result.
	 */
	private boolean isBlacklistSearchAllowed(XliffSegment segment) {
		XliffTarget target = segment.getTarget();

		return target != null && StringUtils.isNotEmpty(target.getTextWithWhite());
	}

	/**
	 * For every non-CONTINUE error, sets the descriptor invalid, stores the error message and
	 * forgets the item's connection info. The connector itself is removed separately by
	 * removeInvalidBlacklistFromRepository.
	 */
	private void markInvaliBlacklist(List<BlacklistServiceErrorInternal> errors, BlacklistProjectConfigurationItem item) {
		for (BlacklistServiceErrorInternal internalError : errors) {
			if (internalError.getAction() != BlacklistServiceErrorActionType.CONTINUE) {
				String id = internalError.getBlacklistId();
				item.getBlacklistConnectionDescriptorById(id).setValid(false);
				item.getBlacklistConnectionDescriptorById(id).setErrorMessage(internalError.getBlacklistServiceErrorHolder().getErrorMessage());
				item.removeConnectionInfo(id);
			}
		}
	}

	/**
	 * Migrates the blacklist at the descriptor's URL, using its name, locale and flags. Migration
	 * failures become a service error with the connect-failure message and the cause attached.
	 */
	private void migrateBlacklist(BlacklistConnectionDescriptor descriptor, ProcessMonitor monitor) {
		try {
			getBlacklistMigratorService().migrateBlacklist(getBlacklistConnectorProcessor(),
														   descriptor.getUrl(), descriptor.getSymbolicName(),
														   monitor,
														   descriptor.getTargetLocale(),
														   getBrandingService().getUserAgentInfo(),
														   descriptor.isReadOnly(),
														   descriptor.isSelected());

		} catch (TmException | BlacklistMigratorServiceException ex) {
			throw new BlacklistServiceException(UNABLE_TO_CONNECT_TO_BLACKLIST, ex);
		}
	}

	/**
	 * Takes name, locale, path and read-only flag from the connector's connection info, which it
	 * casts to LocalSolrBlacklistConnectionInfo; only selected comes from the caller. Unlike the
	 * import path, the cause is logged and only its message is kept.
	 */
	private void migrateBlacklistAtExport(BlacklistConnector connector,
										  ProcessMonitor processMonitor,
										  boolean selected) {
		try {
			ConnectionInfo connectionInfo = getBlacklistConnectorProcessor().getConnectionInfo(connector);
			String blacklistName = connectionInfo.getName();
			String blcklstLocation = ((LocalSolrBlacklistConnectionInfo) connectionInfo).getPath();
			Locale targetLocale = connectionInfo.getTarget();
			boolean readOnly = ((LocalSolrBlacklistConnectionInfo) connectionInfo).isReadOnly();

			getBlacklistMigratorService().migrateBlacklist(
					getBlacklistConnectorProcessor(), blcklstLocation, blacklistName,
					processMonitor, targetLocale, getBrandingService().getUserAgentInfo(),
					readOnly, selected);

		} catch (TmException | BlacklistMigratorServiceException ex) {
			LOG.error(ex.getMessage(), ex);
			throw new BlacklistServiceException(ex.getMessage());
		}
	}

	/**
	 * Casts the connector to BlacklistConnectorImpl and its info to
	 * LocalSolrBlacklistConnectionInfo to get path, name and locale; readOnly and selected come
	 * from the caller.
	 */
	private void migrateBlacklistAtImport(BlacklistConnector connector,
										  ProcessMonitor monitor,
										  boolean readOnly,
										  boolean selected) {
		BlacklistConnectorImpl blacklistConnectorImpl = (BlacklistConnectorImpl) connector;

		LocalSolrBlacklistConnectionInfo connInfo =
				(LocalSolrBlacklistConnectionInfo) blacklistConnectorImpl
						.getConnectionInfo();

		try {
			getBlacklistMigratorService().migrateBlacklist(getBlacklistConnectorProcessor(),
														   connInfo.getPath(), connInfo.getName(), monitor,
														   connInfo.getTarget(),
														   getBrandingService().getUserAgentInfo(),
														   readOnly, selected);

		} catch (TmException | BlacklistMigratorServiceException ex) {
			throw new BlacklistServiceException(UNABLE_TO_CONNECT_TO_BLACKLIST, ex);
		}
	}

	/**
	 * Opens the descriptor through the creator; on a version error it migrates once and retries
	 * with reattempt off. Unlike import and export, a second version error is thrown as a service
	 * error instead of being returned.
	 */
	private BlacklistConnectionDescriptor openDescriptorInternal(
			final BlacklistConnectionDescriptor descriptor,
			final boolean connectInd, final ProcessMonitor monitor,
			final boolean reattempt) {
		BlacklistConnectionDescriptor newDescriptor = null;

		try {
			newDescriptor = getBlacklistCreator().openDescriptor(
					descriptor, connectInd, getBlacklistConnectorProcessor(), monitor);

		} catch (TmFatalVersionException e) {
			if (!reattempt) {
				throw new BlacklistServiceException(UNABLE_TO_CONNECT_TO_BLACKLIST, e);
			} else {
				migrateBlacklist(descriptor, monitor);
				newDescriptor = openDescriptorInternal(descriptor, connectInd, monitor, false);
			}
		}
		return newDescriptor;
	}

	// populates the connection infos which could not have been added
	private void populateFailedMultiExceptions(Map<String, TmException> multi, Map<String, ConnectionInfo> infoMap,
											   Map<String, Exception> failed) {

		// multi is keyed by ConnectionInfo.toString(), while infoMap and failed are keyed by
		// blacklist id, so each info's string form translates a remaining exception back to its
		// id.
		Iterator<Map.Entry<String, ConnectionInfo>> infoIterator = infoMap.entrySet().iterator();
		while (infoIterator.hasNext()) {
			Map.Entry<String, ConnectionInfo> entry = infoIterator.next();
			ConnectionInfo connectionInfo = entry.getValue();

			String id = entry.getKey();

			TmException tmException = multi.get(connectionInfo.toString());

			if (tmException != null) {
				failed.put(id, tmException);
			}
		}
	}

	/**
	 * Converts every failure into an error holder without touching descriptors; ids missing from
	 * infoMap get a signature without a connection name.
	 */
	private List<BlacklistServiceErrorInternal> prepareBlacklistErrors(Map<String, Exception> failed,
																	   Map<String, ConnectionInfo> infoMap) {
		List<BlacklistServiceErrorInternal> errorList = new ArrayList<>();

		for (Map.Entry<String, Exception> entry : failed.entrySet()) {

			String blacklistId = entry.getKey();
			ConnectionInfo connectionInfo = infoMap.get(blacklistId);

			BlacklistServiceErrorInternal errorHolder = convertToErrorHolder(
					entry.getValue(), blacklistId, connectionInfo);

			errorList.add(errorHolder);
		}

		return errorList;
	}

	/**
	 * Same conversion as prepareBlacklistErrors, but each failed descriptor is also marked invalid
	 * and given the error message, whatever the action type.
	 */
	private List<BlacklistServiceErrorInternal> processFailedBlacklist(
			Map<String, Exception> failed,
			BlacklistProjectConfigurationItem item,
			Map<String, ConnectionInfo> infoMap) {
		List<BlacklistServiceErrorInternal> errorList = new ArrayList<>();

		for (Map.Entry<String, Exception> failedData : failed.entrySet()) {
			Exception e = failedData.getValue();
			String blacklistId = failedData.getKey();
			ConnectionInfo connectionInfo = infoMap.get(blacklistId);

			BlacklistServiceErrorInternal errorHolder = convertToErrorHolder(e, blacklistId,
					connectionInfo);

			errorList.add(errorHolder);
			item.getBlacklistConnectionDescriptorById(blacklistId).setValid(false);
			item.getBlacklistConnectionDescriptorById(blacklistId)
					.setErrorMessage(errorHolder.getBlacklistServiceErrorHolder().getErrorMessage());
		}

		return errorList;
	}

	/**
	 * Returns true when at least one RECONNECT error was fixed. Fixed errors leave errorList
	 * before marking, so only unfixed non-CONTINUE errors lead to invalid descriptors and removed
	 * connectors.
	 */
	private boolean processInvalidBlacklists(
			BlacklistProjectConfigurationItem item,
			List<BlacklistServiceErrorInternal> errorList,
			Map<String, ConnectionInfo> infoMap) {
		boolean someConnectionInfosFixed = false;

		if (!errorList.isEmpty()) {
			someConnectionInfosFixed = fixBlacklistsThatNeedsToReconnect(errorList, item, infoMap);
			markInvaliBlacklist(errorList, item);
			removeInvalidBlacklistFromRepository(errorList, item, infoMap);
		}

		return someConnectionInfosFixed;
	}

	/**
	 * Resolves the blacklist's component provider from the item's live repositories provider. An
	 * unknown id throws with the id in the message. Every later failure, including a null
	 * component provider or an item without a provider, is logged and rethrown with one generic
	 * message.
	 */
	private IBlacklistComponentProvider provideComponentProvider(
			BlacklistProjectConfigurationItem item,
			String blacklistId) throws BlacklistServiceException {

		IBlacklistComponentProvider componentProvider;
		BlacklistConnectionDescriptor connectionDescriptor = item.getBlacklistConnectionDescriptorById(blacklistId);

		if (connectionDescriptor == null) {
			throw new BlacklistServiceException(
					String.format(Messages.getString("BlacklistServiceImpl.21"), blacklistId)); //$NON-NLS-1$
		}

		try {
			ConnectionInfo connectionInfo = getBlacklistCreator().provideConnectionInfo(connectionDescriptor);
			componentProvider = item.getRepositoriesProvider().getComponentProvider(connectionInfo);
			if (componentProvider == null) {
				throw new BlacklistServiceException(Messages.getString("BlacklistServiceImpl.22")); //$NON-NLS-1$
			}

		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
			throw new BlacklistServiceException(Messages.getString("BlacklistServiceImpl.23")); //$NON-NLS-1$
		}

		return componentProvider;
	}

	@SuppressWarnings("squid:MethodCyclomaticComplexity")
	private void recoverMultiException(
			Map<String, TmException> multi,
			Map<String, ConnectionInfo> infoMap,
			BlacklistRepositoriesProvider repositoriesProvider,
			ConnectorProvider connectorProvider, boolean connect,
			ProcessMonitor processMonitor) {
		Iterator<Map.Entry<String, ConnectionInfo>> infoIterator = infoMap.entrySet().iterator();

		processMonitor.setRemainingUnits(multi.size());

		while (infoIterator.hasNext()) {
			Map.Entry<String, ConnectionInfo> entry = infoIterator.next();
			ConnectionInfo connectionInfo = entry.getValue();

			String connectionInfoKey = connectionInfo.toString();
			// The lookup uses the info's string form, matching how the multi-exception map is
			// keyed.
			TmException tmException = multi.get(connectionInfoKey);

			if (tmException != null) {
				processMonitor.doneUnits(1, Messages.getString("BlacklistServiceImpl.0") //$NON-NLS-1$
						+ tmException.getLocalizedMessage());

				BlacklistExceptionFixer blacklistExceptionFixer = getBlacklistExceptionFixerFactory().createFixer();

				try {
					boolean createBackup = true;
					boolean fixed = fixSingleException(tmException, connectionInfo,
							repositoriesProvider, connectorProvider, connect,
							EXCEPTION_RECOVERY_ATTEMPTS, blacklistExceptionFixer, processMonitor,
							createBackup);

					if (fixed) {
						// Removing the key keeps this connection out of
						// populateFailedMultiExceptions, so it is not reported as failed.
						multi.remove(connectionInfoKey);
					}

				} catch (TmException e) {
					LOG.error(e.getMessage(), e);
					// The replacement exception is the one that later becomes the error shown for
					// this blacklist.
					multi.put(connectionInfoKey, e);
				}
			}
		}
	}

	/**
	 * After connecting, lets the server's read-only flag override descriptors that are writable
	 * locally. A descriptor that is already read-only is never made writable, and ids without an
	 * info or server info keep their flag.
	 */
	private void refreshBlacklistDescriptors(BlacklistRepositoriesProvider repositoriesProvider,
											 BlacklistProjectConfigurationItem blacklistItem,
											 Map<String, ConnectionInfo> selectedBlacklistsConnectionInfo) {

		for (BlacklistConnectionDescriptor blacklistDescriptor : blacklistItem.getBlacklistConnectionDescriptors()) {

			if (!blacklistDescriptor.isReadOnly()) {
				String blacklistId = blacklistDescriptor.getBlacklistId();

				ConnectionInfo connectionInfo = selectedBlacklistsConnectionInfo.get(blacklistId);

				if (connectionInfo != null) {
					ServerInfo serverInfo = repositoriesProvider.getServerInfo(connectionInfo);

					if (serverInfo != null) {
						blacklistDescriptor.setReadOnly(serverInfo.isReadOnly());
					}
				}
			}
		}
	}

	/**
	 * Does nothing when the descriptor is null or the item is not connected. Otherwise it removes
	 * the connector built from the descriptor's current values and forgets the id's connection
	 * info.
	 */
	private void removeConnector(BlacklistProjectConfigurationItem item,
								 BlacklistConnectionDescriptor connectionDescriptor) {
		BlacklistRepositoriesProvider repositoriesProvider = item.getRepositoriesProvider();
		if (connectionDescriptor != null && repositoriesProvider != null) {
			try {
				ConnectionInfo connectionInfo = getBlacklistCreator().provideConnectionInfo(connectionDescriptor);
				repositoriesProvider.removeConnector(connectionInfo);
				item.removeConnectionInfo(connectionDescriptor.getBlacklistId());

			} catch (TmException e) {
				LOG.error(e.getMessage(), e);
				throw new BlacklistServiceException(e.getMessage());
			}
		}
	}

	/**
	 * Removes the connector only when the provider reports server info for it, so an info the
	 * provider does not know is skipped instead of being passed to removeConnector.
	 */
	private void removeConnector(BlacklistRepositoriesProvider provider, ConnectionInfo info) {
		try {

			ServerInfo serverInfo = provider.getServerInfo(info);
			if (serverInfo != null) {
				provider.removeConnector(info);
			}

		} catch (TmException e) {
			LOG.error(e.getMessage(), e);
			throw new BlacklistServiceException(Messages.getString("BlacklistServiceImpl.24")); //$NON-NLS-1$
		}
	}

	/**
	 * Detaches connectors for non-CONTINUE errors whose id still has an info; the first
	 * TmException stops the loop with a service error.
	 */
	private void removeInvalidBlacklistFromRepository(List<BlacklistServiceErrorInternal> errors,
													  BlacklistProjectConfigurationItem item, Map<String, ConnectionInfo> infoMap) {
		for (BlacklistServiceErrorInternal errorHolder : errors) {
			if (errorHolder.getAction() != BlacklistServiceErrorActionType.CONTINUE) {
				ConnectionInfo connectionInfo = infoMap.get(errorHolder.getBlacklistId());

				if (connectionInfo != null) {
					try {
						item.getRepositoriesProvider().removeConnector(connectionInfo);

					} catch (TmException e) {
						LOG.error(e.getMessage(), e);
						throw new BlacklistServiceException(Messages.getString("BlacklistServiceImpl.25")); //$NON-NLS-1$
					}
				}
			}
		}
	}

	/**
	 * Queries the segment's target text against all connected blacklists and sorts the hits by
	 * offset. On a TmMultiException it rebuilds the id-to-info map and turns the failures into
	 * errors. While attempts remain, it repairs RECONNECT failures and disables the others. If
	 * anything was repaired it searches again with the reduced budget; otherwise it returns an
	 * empty hit list with the errors. With no attempts left it only disconnects the invalid
	 * blacklists.
	 */
	@SuppressWarnings("squid:MethodCyclomaticComplexity")
	private BlacklistServiceResult<List<SegmentBlacklistTermHit>> searchInternal(
			final BlacklistProjectConfigurationItem blacklistItem,
			final XliffSegment segment, int attemptsLeftParameter) {
		BlacklistServiceResult<List<SegmentBlacklistTermHit>> result = null;

		try {
			if (isBlacklistSearchAllowed(segment)) {
				// Start time for the debug timing below; dividing nanoseconds by 1,000,000 gives
				// milliseconds, so 2,500,000 ns is logged as 2ms.
				final long start = System.nanoTime();
				final BlacklistRepositoriesProvider repositoriesProvider = blacklistItem.getRepositoriesProvider();

				final int maxResultSize = DEFAULT_CONCORDANCE_SEARCH_SET_SIZE;

				boolean includeFuzzyMatch = INCLUDE_FUZZY_MATCHES_OPTION;

				// The query searches the target side of the segment in the segment's target
				// locale, exact matches only, capped at DEFAULT_CONCORDANCE_SEARCH_SET_SIZE hits.
				SegmentSearchQuery query = new SegmentSearchQuery();
				query.setTargetAcceptLocale(segment.getTargetLocale());
				query.setSegment(segment);
				query.setMaxResults(maxResultSize);
				query.setFuzzySearchEnabled(includeFuzzyMatch);
				query.setLocation(QueryMatchLocation.TARGET);

				List<SegmentBlacklistTermHit> segmentTermHits = repositoriesProvider.searchSegmentTerms(query);

				// always sort the result list for segment
				segmentTermHits = sortSegmentTermHits(segmentTermHits);

				result = new BlacklistServiceResult<>(segmentTermHits);

				if (LOG.isDebugEnabled()) {
					int matchCount = segmentTermHits.size();
					LOG.debug(String.format("Found %d blacklist matches in %dms", matchCount, (System.nanoTime() - start) / 1000000L)); //$NON-NLS-1$
				}
			}

		} catch (TmMultiException e) {
			LOG.error(e.getMessage(), e);
			Map<String, TmException> exceptionMap = e.getExceptions();

			// failed is sized for the exceptions but also receives ids whose connection info could
			// not be resolved.
			Map<String, Exception> failed = new HashMap<String, Exception>(exceptionMap.size());
			Map<String, ConnectionInfo> infoMap = new HashMap<String, ConnectionInfo>();

			getSelectedConnectionInfosFromItems(blacklistItem, infoMap, failed);
			populateFailedMultiExceptions(exceptionMap, infoMap, failed);

			List<BlacklistServiceErrorInternal> blacklistErrorsList = prepareBlacklistErrors(failed, infoMap);

			// Pre-decrement: a call entered with 1 goes straight to the give-up branch, so
			// recovery runs only in calls entered with 5 down to 2.
			if (--attemptsLeftParameter > 0) {
				boolean someConnectionIsFixed = processInvalidBlacklists(blacklistItem, blacklistErrorsList, infoMap);

				if (someConnectionIsFixed) {
					result = searchInternal(blacklistItem, segment, attemptsLeftParameter);
				} else {
					List<BlacklistServiceErrorHolder> blacklistErrors =
							convertToBlacklistServiceErrorHolderList(blacklistErrorsList);
					result = new BlacklistServiceResult<List<SegmentBlacklistTermHit>>(new ArrayList<SegmentBlacklistTermHit>(), blacklistErrors);
				}

				// Errors from this round are attached to the result, so a successful retry still
				// reports what failed before it.
				result.addErrors(convertToBlacklistServiceErrorHolderList(blacklistErrorsList));

			} else { // No attempts left. Problem is elsewhere.
				LOG.warn("No more attempts left for searchInternal"); //$NON-NLS-1$
				List<BlacklistServiceErrorHolder> blacklistErrors =
						convertToBlacklistServiceErrorHolderList(blacklistErrorsList);
				disconnectInvalidBlacklist(blacklistItem, infoMap, blacklistErrorsList);
				result = new BlacklistServiceResult<List<SegmentBlacklistTermHit>>(new ArrayList<SegmentBlacklistTermHit>(), blacklistErrors);
			}

		} catch (TmInterruptedException e) {
			// catching and logging Interrupted exception. There is no
			// user interaction here, so keeping it soft.
			LOG.error(e.getMessage(), e);

		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
			// TODO This checked exception should be marshaled as an
			// informative exception
			throw new BlacklistServiceException(Messages.getString("BlacklistServiceImpl.26") + e); //$NON-NLS-1$
		}

		// Still null when the search was not allowed or was interrupted; both cases yield an empty
		// hit list with no errors.
		if (result == null) {
			result = new BlacklistServiceResult<List<SegmentBlacklistTermHit>>(
					new ArrayList<SegmentBlacklistTermHit>());
		}

		return result;
	}

	private synchronized void setAppResourcesService(AppResourcesService appResourcesService) {
		_appResourcesService = appResourcesService;
	}

	private synchronized void setBlacklistMigratorService(BlacklistMigratorService blacklistMigratorService) {
		_blacklistMigratorService = blacklistMigratorService;
	}

	private void setBrandingService(BrandingService brandingService) {
		_brandingService = brandingService;
	}

	private synchronized void setMasterSettingsService(MasterSettingsService masterSettingsService) {
		_masterSettingsService = masterSettingsService;
	}

	/**
	 * Sorts hits ascending by range offset, so offsets 12, 3 and 7 become 3, 7 and 12. The result
	 * is a fixed-size list backed by the sorted array, so callers cannot add or remove hits.
	 */
	private List<SegmentBlacklistTermHit> sortSegmentTermHits(List<SegmentBlacklistTermHit> segmentTermHits) {
		SegmentBlacklistTermHit[] result = segmentTermHits.toArray(new SegmentBlacklistTermHit[segmentTermHits.size()]);

		Arrays.sort(result, (o1, o2) -> {
            return (o1.getRange().getOffset() - o2.getRange().getOffset());
        });

		segmentTermHits = Arrays.asList(result);
		return segmentTermHits;
	}

	/**
	 * Starts Solr configuration on a new thread so that activation returns at once; public methods
	 * call await() on the synchronizer that this thread counts down when it ends.
	 */
	protected void activate() {
		// run in separate thread
		new Thread(this::initializeSolrConfigurator).start();
	}

	/**
	 * Bind hook for the migrator service used by the migrate paths of open, import and export.
	 */
	protected void addBlacklistMigratorService(BlacklistMigratorService service) {
		setBlacklistMigratorService(service);
	}

	/**
	 * Bind hook for the branding service, whose user agent is passed to connectors, fixers and
	 * migrations.
	 */
	protected void addBrandingService(BrandingService service) {
		setBrandingService(service);
	}

	/**
	 * Bind hook for master settings, read once in initializeSolrConfigurator for the batch search
	 * timeout.
	 */
	protected void addMasterSettingsService(MasterSettingsService service) {
		setMasterSettingsService(service);
	}

	/**
	 * Unbind hooks clear a field only when the given instance equals the one currently bound.
	 */
	protected void removeBlacklistMigratorService(BlacklistMigratorService service) {
		if (service.equals(getBlacklistMigratorService())) {
			setBlacklistMigratorService(null);
		}
	}

	protected void removeBrandingService(BrandingService service) {
		if (service.equals(getBrandingService())) {
			setBrandingService(null);
		}
	}

	protected void removeMasterSettingsService(MasterSettingsService service) {
		if (service.equals(getMasterSettingsService())) {
			setMasterSettingsService(null);
		}
	}

	/**
	 * The private constructor calls these setters with default instances; a later call replaces
	 * the collaborator for all subsequent operations.
	 */
	protected void setBlacklistCreator(BlacklistCreator creator) {
		_blacklistCreator = creator;
	}

	protected void setBlacklistExporter(BlacklistExporter exporter) {
		_blacklistExporter = exporter;
	}

	protected void setBlacklistImporter(BlacklistImporter importer) {
		_blacklistImporter = importer;
	}

	protected void setBlacklistUpdater(BlacklistUpdater updater) {
		_blacklistUpdater = updater;
	}

}
