/*
 * Connects the editor's TM and machine-translation settings to a TmRepositoriesProvider. Most
 * public operations first wait on an activation synchronizer that a background Solr setup thread
 * releases, then run their body through ClassLoaderReplacer with the SolrConfigurator class
 * loader. Each project item keeps its provider in a TmRepositoriesProviderHolder. Connect, add,
 * update and remove operations turn descriptors into ConnectionInfo objects, attach or detach
 * connectors, and usually end with updateRepositoriesProviderHolder, which rebuilds the holder's
 * name-to-engine map and its all-secondary flag. Provider failures, often a TmMultiException keyed
 * per connection, become TmServiceErrorInternal entries whose action decides whether a TM is
 * marked invalid, reconnected or left alone; version failures lead to one migration and one retry.
 */
package org.brarimex.editor.tm.services.impl;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.io.FilenameUtils;
import org.brarimex.configuration.attributes.populator.CleanupAttributesPopulator;
import org.brarimex.configuration.attributes.populator.LeverageAttributesPopulator;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.branding.services.BrandingService;
import org.brarimex.editor.commons.process.DummyProcessMonitor;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.thread.load.ActivationSynchronizer;
import org.brarimex.editor.commons.utils.ClassLoaderReplacer;
import org.brarimex.editor.commons.utils.DevelopmentFeatureSwitch;
import org.brarimex.editor.commons.utils.FilePathUtils;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.mastersettings.constants.SolrConfig;
import org.brarimex.editor.mastersettings.model.BooleanSettingsKey;
import org.brarimex.editor.mastersettings.services.MasterSettingsService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.ConfigurationItem;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.solr.SolrConfigurator;
import org.brarimex.editor.tm.services.AutoCorrectorConfigurationItem;
import org.brarimex.editor.tm.services.ETmExportType;
import org.brarimex.editor.tm.services.ETmImportType;
import org.brarimex.editor.tm.services.ETuImportOption;
import org.brarimex.editor.tm.services.GlTmConnectionDescriptor;
import org.brarimex.editor.tm.services.HttpTmConnectionDescriptor;
import org.brarimex.editor.tm.services.LocalTmConnectionDescriptor;
import org.brarimex.editor.tm.services.LocalTmSizeCalculator;
import org.brarimex.editor.tm.services.PenalizerConfigurationItem;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnector;
import org.brarimex.editor.tm.services.TmConnectorProcessor;
import org.brarimex.editor.tm.services.TmConnectorProcessorProvider;
import org.brarimex.editor.tm.services.TmLocaleAcceptanceLevelDescriptor;
import org.brarimex.editor.tm.services.TmMigratorService;
import org.brarimex.editor.tm.services.TmMigratorServiceException;
import org.brarimex.editor.tm.services.TmMigratorServiceProvider;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.tm.services.TmRepositoriesProviderHolder;
import org.brarimex.editor.tm.services.TmRestrictionsService;
import org.brarimex.editor.tm.services.TmSegmentConfiguration;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.tm.services.TmServiceErrorHolder;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.tm.services.TmServiceResult;
import org.brarimex.editor.tm.services.TmUrlHelper;
import org.brarimex.editor.tm.services.TranslationEngineInfo;
import org.brarimex.editor.tm.services.TuUpdateOption;
import org.brarimex.editor.tm.services.WfaTmConnectionDescriptor;
import org.brarimex.editor.tm.services.importexport.TmExportImportProcessResult;
import org.brarimex.editor.tm.services.penalizer.PenalizerAttributes;
import org.brarimex.editor.tm.services.project.config.MtConfigurationItem;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation.locale.LocaleException;
import org.brarimex.foundation3.core.progress.ProcessStatusListener;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.BatchProcessResult;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.ITmComponentProvider;
import org.brarimex.tm3.api.Page;
import org.brarimex.tm3.api.PenalizerAttributeConfiguration;
import org.brarimex.tm3.api.PenalizerGoldenAttributeConfiguration;
import org.brarimex.tm3.api.QueryMatchLocation;
import org.brarimex.tm3.api.SegmentSearchQuery;
import org.brarimex.tm3.api.ServerInfo;
import org.brarimex.tm3.api.SubSegmentHit;
import org.brarimex.tm3.api.TmConcordanceQuery;
import org.brarimex.tm3.api.TmConnectionInfo;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.TmFatalVersionException;
import org.brarimex.tm3.api.TmInterruptedException;
import org.brarimex.tm3.api.TmInvalidIndexException;
import org.brarimex.tm3.api.TmIoException;
import org.brarimex.tm3.api.TmLoadRepositoryException;
import org.brarimex.tm3.api.TmLockedException;
import org.brarimex.tm3.api.TmMultiException;
import org.brarimex.tm3.api.TmNetworkException;
import org.brarimex.tm3.api.TmNonMatchingLocalesException;
import org.brarimex.tm3.api.TmOldException;
import org.brarimex.tm3.api.TmParseException;
import org.brarimex.tm3.api.TmQuery;
import org.brarimex.tm3.api.TmRemoteServerException;
import org.brarimex.tm3.api.TmServerNotFoundIoException;
import org.brarimex.tm3.api.TmTimeoutException;
import org.brarimex.tm3.api.TmURIParseException;
import org.brarimex.tm3.api.TmUnauthenticatedIoException;
import org.brarimex.tm3.api.TmUnauthorizedIoException;
import org.brarimex.tm3.api.TmUpdateException;
import org.brarimex.tm3.api.UpdateOption;
import org.brarimex.tm3.api.XliffTmSegment;
import org.brarimex.tm3.api.configuration.attributes.CleanupAttributes;
import org.brarimex.tm3.api.configuration.attributes.LeverageAttributes;
import org.brarimex.tm3.api.configuration.attributes.TxlfAttributes;
import org.brarimex.tm3.api.configuration.leverage.compare.TuCompareConfiguration;
import org.brarimex.tm3.api.configuration.penalizer.PenalizerConfiguration;
import org.brarimex.tm3.commonlayer.ConnectorProvider;
import org.brarimex.tm3.commonlayer.TmRepositoriesProvider;
import org.brarimex.tm3.gltm.GLTmConnector;
import org.brarimex.tm3.httpconnector.HttpConnectorProvider;
import org.brarimex.tm3.leveragesupport.util.DatatypeUtils;
import org.brarimex.tm3.mt.MtTmConnectorProvider;
import org.brarimex.tm3.mt.googletranslate2.GoogleTranslateTmConnectionInfo;
import org.brarimex.tm3.mt.translationservice.TranslationServiceTmConnectionInfo;
import org.brarimex.tm3.solr.LocalSolrRepositoryManager;
import org.brarimex.tm3.solr.SolrConnectorProvider;
import org.brarimex.tm3.wfa.WfaConnectorProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The service is used to process data from and to the underlying TM engine
 */
public class TmServiceImpl implements TmService, LocalTmSizeCalculator, TmMigratorServiceProvider, TmConnectorProcessorProvider {

    /**
     * Retry budget that recoverMultiException hands to fixSingleException. Each recursive fix
     * attempt after a further TmException uses up one. When a call receives zero, it rethrows the
     * exception it was given instead of running the fixer again.
     */
    private static final int EXCEPTION_RECOVERY_ATTEMPTS = 5;

    /**
     * Shared logger. Most catch blocks log the exception here before they convert it to an error
     * holder or wrap it in TmServiceException.
     */
    private static final Logger LOG = LoggerFactory.getLogger(TmServiceImpl.class);

    /**
     * Starting attempt count for searchInternal. Each TmMultiException lowers it by one before any
     * retry. When it reaches zero, the search returns an empty list with errors instead of
     * recursing again.
     */
    private static final int METHOD_EXECUTION_AFTER_EXCEPTION_RECOVERY_ATTEMPTS = 5;

    /**
     * Separator that debugConnectionInfos puts after each connection name when it builds its debug
     * line.
     */
    private static final String TAB_DELIMITER = "\t"; //$NON-NLS-1$

    /**
     * Format string filled with the configured custom MT URL. It is logged when
     * provideMtConnectionInfos cannot build a connection from that URL.
     */
    protected static final String BAD_CUSTOM_MT_URL = "Bad custom machine translation URL (%s)"; //$NON-NLS-1$

    /**
     * Master-settings flag read by isSubsegmentSearchDisabled. When it is true,
     * searchSubSegmentHits returns an empty list without touching the project item or the
     * provider.
     */
    protected static final BooleanSettingsKey DISABLE_SUBSEGMENT_SEARCH = new BooleanSettingsKey(
            "disable.subsegment.search"); //$NON-NLS-1$

    /**
     * Prefix used by convertToErrorHolder for exceptions that are not TmException subclasses.
     */
    protected static final String ERR_GENERAL_ERROR = "General error: "; //$NON-NLS-1$

    /**
     * Prefix used by convertToErrorHolder for a TmException that matches none of the more specific
     * branches.
     */
    protected static final String ERR_GENERAL_TM_ERROR = "TM/MT error: "; //$NON-NLS-1$

    /**
     * Start of every I/O error message built by processTmIoExceptionMessage. Either the exception
     * text or the MT connection notice is appended to it.
     */
    protected static final String ERR_IO_ERROR = "IO error occured: "; //$NON-NLS-1$

    /**
     * Put in front of the exception text when a TmTimeoutException is converted, so the message
     * shows the failure was a timeout.
     */
    protected static final String ERR_TIMEOUT = "Timeout: "; //$NON-NLS-1$

    /**
     * Fixed message for a TmLockedException. It replaces the exception text, and the matching
     * action disconnects the TM.
     */
    protected static final String ERR_TM_LOCKED = "TM is exclusively locked for administrative use"; //$NON-NLS-1$

    /**
     * Message used by both createTmRepositoriesProvider variants when the factory throws a
     * TmException.
     */
    protected static final String ERR_UNABLE_TO_CREATE_REPOSITORIES_PROVIDER = "Unable to create TmRepositoriesProvider"; //$NON-NLS-1$

    /**
     * Message thrown by setSurroundingSegments when it is given an XliffTmSegment instead of a
     * plain XliffSegment.
     */
    protected static final String EXPECTED_XLIFF_SEGMENT_INSTANCE = "Segment should not be instance of a XliffTmSegment, it must be just an instance of a XliffSegment "; //$NON-NLS-1$

    /**
     * Localized general message set on results when searchInternal runs out of attempts, or when
     * updateInternal meets a TmMultiException.
     */
    protected static final String TM_DISCONNECT_MESSAGE_VIEWABLE = Messages.getString("TmServiceImpl.1"); //$NON-NLS-1$

    /**
     * Logged where a holder has no provider but the operation goes on anyway.
     */
    protected static final String TM_REPOSITORIES_PROVIDER_NULL = "Tm RepositoresProvider is null."; //$NON-NLS-1$

    /**
     * Message that migrateTm and openDescriptorInternal wrap around migration or version failures.
     */
    protected static final String UNABLE_TO_CONNECT_TO_TM = "Unable to connect to TM!"; //$NON-NLS-1$

    /**
     * Format string that takes an MT connection name. processTmIoExceptionMessage uses it for
     * remote server failures of MT engines.
     */
    protected static final String UNABLE_TO_CONNECT_TO_MT_VIEWABLE = "Unable to connect to %s!"; //$NON-NLS-1$

    /**
     * Data type for which createTmSegment replaces both neighbour checksums with MINUS_1.
     */
    private static final String UNIQUES_FILE_DATA_TYPE = "x-frequents"; //$NON-NLS-1$

    /**
     * Value written into the previous and next checksums of segments with the
     * UNIQUES_FILE_DATA_TYPE data type.
     */
    private static final String MINUS_1 = "-1"; //$NON-NLS-1$

    /**
     * Orders service calls after activation. Public methods call await on it.
     * initializeSolrConfigurator calls countDown in a finally block, so waiting callers are
     * released even when Solr setup fails.
     */
    private final ActivationSynchronizer _activationSynchronizer;

    /**
     * Bound and unbound from outside. Reads and writes go through synchronized accessors.
     * initializeSolrConfigurator uses it to create the temporary TM directory.
     */
    private AppResourcesService _appResourcesService;

    /**
     * Supplies user agent information to connector creation and to TM migration. It may be null
     * after removeBrandingService.
     */
    private BrandingService _brandingService;

    /**
     * Turns descriptors and MT settings into ConnectionInfo objects for the provider. It is
     * replaceable through setDescriptionConverter.
     */
    private TmServiceDescriptionConverter _converter;

    /**
     * Runs TM exports for export and exportSearch. The private constructor sets a fresh instance,
     * and setTmExporter can replace it.
     */
    private TmExporter _exporter;

    /**
     * Runs translation unit imports for importTUsInternal. The private constructor sets a fresh
     * instance, and setTmImporter can replace it.
     */
    private TmImporter _importer;

    /**
     * Source of the Solr batch timeout and of the subsegment-search switch. It is accessed through
     * synchronized methods.
     */
    private MasterSettingsService _masterSettingsService;

    /**
     * Connects, counts and disconnects standalone TmConnector instances for copy, size, export,
     * import and descriptor operations. getTmConnectorProcessor exposes it to other components.
     */
    private TmConnectorProcessor _tmConnectorProcessor;

    /**
     * Creates descriptors, connectors and connection infos on behalf of the public create methods.
     */
    private final TmCreator _tmCreator = new TmCreator();

    /**
     * Supplies a new TmExceptionFixer for each failing connection that recoverMultiException tries
     * to repair.
     */
    private TmExceptionFixerFactory _tmExceptionFixerFactory;

    /**
     * Locale acceptance levels shared by provider creation, import, migration and exception
     * fixing. One instance is made per service.
     */
    private final TmLocaleAcceptanceLevelDescriptor _tmLocaleAcceptanceLevelDescriptor;

    /**
     * Injected migration service used after a TmFatalVersionException. It may be null while
     * unbound.
     */
    private TmMigratorService _tmMigratorService;

    /**
     * Creates TmRepositoriesProvider instances. Callers can supply it through the public
     * constructors.
     */
    private final TmRepositoriesProviderFactory _tmRepositoriesProviderFactory;

    /**
     * Asked by update to disconnect restricted TMs before a segment is written.
     */
    private TmRestrictionsService _tmRestrictionsService;

    /**
     * Uses the default implementation for each collaborator.
     */
    public TmServiceImpl() {
        this(new TmConnectorProcessorImpl(), new TmServiceDescriptionConverter(), new TmRepositoriesProviderFactory(),
                new TmExceptionFixerFactory());
    }

    public TmServiceImpl(final TmRepositoriesProviderFactory tmRepositoriesProviderFactory) {
        this(new TmConnectorProcessorImpl(), new TmServiceDescriptionConverter(), tmRepositoriesProviderFactory,
                new TmExceptionFixerFactory());
    }

    public TmServiceImpl(final TmRepositoriesProviderFactory tmRepositoriesProviderFactory,
            final TmExceptionFixerFactory tmExceptionFixerFactory) {
        this(new TmConnectorProcessorImpl(), new TmServiceDescriptionConverter(), tmRepositoriesProviderFactory,
                tmExceptionFixerFactory);
    }

    /**
     * All public constructors delegate here, directly or through the protected one. The exporter
     * and importer start as fresh defaults. The activation synchronizer and the locale acceptance
     * descriptor are created once per instance and cannot be replaced.
     */
    private TmServiceImpl(final TmConnectorProcessor tmConnectorProcessor,
            final TmServiceDescriptionConverter serviceDescriptionConverter,
            final TmRepositoriesProviderFactory tmRepositoriesProviderFactory,
            final TmExceptionFixerFactory tmExceptionFixerFactory) {
        setTmExporter(new TmExporter());
        setTmImporter(new TmImporter());
        setTmConnectorProcessor(tmConnectorProcessor);
        setDescriptionConverter(serviceDescriptionConverter);
        setTmExceptionFixerFactory(tmExceptionFixerFactory);
        _tmRepositoriesProviderFactory = tmRepositoriesProviderFactory;
        _activationSynchronizer = new ActivationSynchronizer();
        _tmLocaleAcceptanceLevelDescriptor = new TmLocaleAcceptanceLevelDescriptor();
    }

    /**
     * Lets a subclass supply its own connector processor while keeping the other defaults.
     */
    protected TmServiceImpl(final TmConnectorProcessor tmConnectorProcessor) {
        this(tmConnectorProcessor, new TmServiceDescriptionConverter(), new TmRepositoriesProviderFactory(),
                new TmExceptionFixerFactory());
    }

    /**
     * Binding hook for the resources service. It stores the service through the synchronized
     * setter.
     */
    public void addAppResourcesService(final AppResourcesService service) {
        setAppResourcesService(service);
    }

    /**
     * Adds a TM connection to the project item. A connection failure does not throw; it comes back
     * as a single error in the result, and then the descriptor is not registered on the item.
     */
    @Override
    public TmServiceResult<Void> addTm(final TmProjectConfigurationItem item,
            final TmConnectionDescriptor tmConnectionDescriptor, final TmOptionsConfigurationItem tmOptionsItem) {
        // Blocks until Solr configuration has finished. Most public methods in this class begin
        // with the same wait.
        getActivationSynchronizer().await();
        // Runs the body through ClassLoaderReplacer with the class loader of SolrConfigurator and
        // returns what the body returns.
        return new ClassLoaderReplacer<TmServiceResult<Void>>(getSolrClassLoader()) {

            @Override
            public TmServiceResult<Void> internallCall() {
                // The other descriptors are demoted before any connection is touched. The null
                // exclusion below then marks every existing connection secondary, because the new
                // one is not yet added.
                if (tmConnectionDescriptor.isPrimary()) {
                    // Demotes only the descriptors, and only when the new one is primary. The new
                    // descriptor is compared by equals, so it keeps its own primary flag.
                    setOtherDescriptionsAsSecondary(item, tmConnectionDescriptor);
                }
                // checkItem throws TmServiceException for a null item before the holder is read.
                final TmRepositoriesProviderHolder repositoriesProviderHolder = checkItemAndGetProviderHolder(item);
                final TmRepositoriesProvider repositoriesProvider = repositoriesProviderHolder.getProvider();
                // Stays null unless the connector could not be built or added. The block after the
                // try tests it to decide whether to register the descriptor.
                List<TmServiceErrorInternal> tmErrors = null;
                if (tmConnectionDescriptor.isPrimary()) {
                    setOtherConnectionsAsSecondary(repositoriesProvider, null);
                }
                // Declared outside the try so that the error holder can still name the connection
                // when the failure happens after the info was created.
                ConnectionInfo newConnectionInfo = null;
                try {
                    final TmConnectionDescriptor existingTmConnectionDescriptor = item
                            .getTmConnectionDescriptorById(tmConnectionDescriptor.getTmId());
                    // canAddDescriptor decides from any existing descriptor with the same id. When
                    // it refuses, no connector is added, yet the descriptor is still recorded
                    // below with a null ConnectionInfo, which addTmConnectioninfo then skips.
                    if (item.canAddDescriptor(tmConnectionDescriptor, existingTmConnectionDescriptor)) {
                        newConnectionInfo = getDescriptionConverter().createConnectionInfo(tmConnectionDescriptor,
                                tmOptionsItem);
                        // addConnector does nothing when the provider already reports ServerInfo
                        // for this connection, so a duplicate add is not an error.
                        addConnector(repositoriesProvider, newConnectionInfo);
                    }
                } catch (final TmException e) {
                    // The exception is logged and converted into a non-MT error holder. The
                    // connection name is included when the ConnectionInfo was built before the
                    // failure.
                    LOG.error(e.getMessage(), e);
                    final TmServiceErrorInternal errorHolder = convertToErrorHolder(e,
                            tmConnectionDescriptor.getTmId(), false, getConnectionInfoNameSafely(newConnectionInfo));
                    tmErrors = new ArrayList<TmServiceErrorInternal>();
                    tmErrors.add(errorHolder);
                }
                if (tmErrors == null) {
                    tmErrors = new ArrayList<TmServiceErrorInternal>();
                    // The id that addTmConnectionDescriptor returns, not the one passed in, keys
                    // the ConnectionInfo. The holder is refreshed only after that info has been
                    // stored.
                    final String tmId = item.addTmConnectionDescriptor(tmConnectionDescriptor);
                    addTmConnectioninfo(repositoriesProvider, item, tmId, newConnectionInfo);
                    updateRepositoriesProviderHolder(repositoriesProviderHolder);
                }

                // The error list is non-null on both paths here, so the result always carries a
                // list, and that list is empty after a success.
                return new TmServiceResult<>(null, convertToTmServiceErrorHolderList(tmErrors));
            }
        }.call();
    }

    /**
     * Older connect path. It reuses the item's provider or creates one, then rebuilds its
     * connections through establishTmConnections. Unlike tmConnect, it reports connection problems
     * by throwing instead of returning errors.
     */
    @SuppressWarnings("deprecation")
    @Override
    @Deprecated
    public void connectToTms(final TmProjectConfigurationItem tmProjectConfigurationItem, final ProcessMonitor monitor,
            final TmOptionsConfigurationItem tmOptionsItem) throws TmServiceException {
        getActivationSynchronizer().await();

        // A null monitor becomes a DummyProcessMonitor, so later progress calls need no null
        // checks.
        final ProcessMonitor monitorToUse = checkMonitor(monitor);

        new ClassLoaderReplacer<Void>(getSolrClassLoader()) {

            @Override
            public Void internallCall() {
                // Fails fast with TmServiceException on a null item, before any provider is
                // created.
                checkItem(tmProjectConfigurationItem);

                // Creates a provider only when the holder has none. An existing provider is reused
                // and rebuilt by establishTmConnections.
                final TmRepositoriesProviderHolder tmRepositoriesProviderHolder = checkAndInitializeProvider(
                        tmProjectConfigurationItem);

                establishTmConnections(tmProjectConfigurationItem, tmRepositoriesProviderHolder.getProvider(),
                        monitorToUse, tmOptionsItem);
                // Refreshed after the rebuild, so the engine map and the secondary flag reflect
                // the new connections.
                updateRepositoriesProviderHolder(tmRepositoriesProviderHolder);
                return null;
            }
        }.call();
    }

    /**
     * Connects the source connector, then copies its repository to tmLocation/tmName through a
     * local Solr repository manager. A TmFatalVersionException leads to one migration of the
     * descriptor and a second connect. Any other connect failure, or a failure of that second
     * connect, is rethrown as TmServiceException.
     */
    public BatchProcessResult copyLocalTm(final TmConnector connector, final String tmName, final String tmLocation,
            final boolean invertLanguage, final ProcessStatusListener listener, final ProcessMonitor processMonitor,
            final TmOptionsConfigurationItem tmOptionsItem, final TmConnectionDescriptor descriptor) {
        getActivationSynchronizer().await();

        return new ClassLoaderReplacer<BatchProcessResult>(getSolrClassLoader()) {

            @Override
            public BatchProcessResult internallCall() {
                try {
                    getTmConnectorProcessor().connect(connector, processMonitor);
                } catch (final TmFatalVersionException fe) {
                    // migrateTm throws TmServiceException itself when migration fails, so the
                    // second connect is reached only after a successful migration.
                    migrateTm(processMonitor, tmOptionsItem, descriptor);
                    try {
                        getTmConnectorProcessor().connect(connector, processMonitor);
                    } catch (final TmException ex) {
                        throw new TmServiceException(ex.getMessage(), ex, true);
                    }
                } catch (final TmException e) {
                    throw new TmServiceException(e.getMessage(), e, true);
                }

                // Read after a successful connect, because the copy needs the connection info of
                // the now-open connector.
                final ConnectionInfo connectionInfo = getTmConnectorProcessor().getConnectionInfo(connector);

                // The location and the name are joined into one path, which TmUrlHelper.correct
                // adjusts for the local kind before it becomes the copy target.
                final String copyLocation = TmUrlHelper.correct(FilePathUtils.path(tmLocation, tmName), "local"); //$NON-NLS-1$

                // A new manager is created for each call; nothing is kept between copies.
                final LocalSolrRepositoryManager manager = new SolrConnectorProvider().createLocalRepositoryManager();

                // invertLanguage and the listener go straight to the manager, and its
                // BatchProcessResult is returned unchanged.
                return manager.copy(connectionInfo, tmName, copyLocation, invertLanguage, listener);
            }
        }.call();
    }

    /**
     * Delegates to TmCreator with this service's connector processor and the branding service's
     * user agent. getTmSizeInternal uses it to open local TMs.
     */
    public TmConnector createConnector(final TmConnectionDescriptor descriptor,
            final TmOptionsConfigurationItem tmOptionsItem) throws TmServiceException {
        getActivationSynchronizer().await();

        return new ClassLoaderReplacer<TmConnector>(getSolrClassLoader()) {

            @Override
            public TmConnector internallCall() {
                return getTmCreator().createConnector(descriptor, getTmConnectorProcessor(),
                        getBrandingService().getUserAgentInfo(), tmOptionsItem);
            }
        }.call();
    }

    /**
     * Builds a descriptor only; no connection is opened and the item is not changed.
     */
    @Override
    public GlTmConnectionDescriptor createGlTmDescriptor(final String url, final String symbolicName,
            final Locale sourceLocale, final Locale targetLocale, final boolean readOnly, final boolean selected,
            final boolean primary, final boolean encryptConnection, final String cleanupPassword,
            final boolean useObfuscatedUrl) {
        getActivationSynchronizer().await();

        return createGlTmDescriptorInternal(url, symbolicName, sourceLocale, targetLocale, readOnly, selected, primary,
                encryptConnection, cleanupPassword, useObfuscatedUrl);
    }

    /**
     * Builds an HTTP descriptor without connecting, through the same TmCreator path that
     * replicateDescriptor uses.
     */
    @Override
    public HttpTmConnectionDescriptor createHttpTmDescriptor(final String url, final String symbolicName,
            final Locale sourceLocale, final Locale targetLocale, final boolean readOnly, final boolean selected,
            final boolean primary, final String cleanupPassword, final boolean useObfuscatedUrl) {
        getActivationSynchronizer().await();

        return createHttpTmDescriptorInternal(url, symbolicName, sourceLocale, targetLocale, readOnly, selected,
                primary, cleanupPassword, useObfuscatedUrl);
    }

    /**
     * Creates the local TM on disk through TmCreator and returns the descriptor it produces.
     */
    public TmConnectionDescriptor createLocalTm(final LocalTmConnectionDescriptor descriptor)
            throws TmServiceException {
        getActivationSynchronizer().await();

        return new ClassLoaderReplacer<TmConnectionDescriptor>(
                getSolrClassLoader()) {

            @Override
            public TmConnectionDescriptor internallCall() {
                return getTmCreator().createLocalTm(descriptor);
            }
        }.call();
    }

    /**
     * Builds a local descriptor without connecting or creating anything on disk.
     */
    public LocalTmConnectionDescriptor createLocalTmDescriptor(final String tmPath, final String symbolicName,
            final Locale sourceLocale, final Locale targetLocale, final boolean readOnly, final boolean selected,
            final boolean primary) {
        getActivationSynchronizer().await();

        return createLocalTmDescriptorInternal(tmPath, symbolicName, sourceLocale, targetLocale, readOnly, selected,
                primary);
    }

    /**
     * Builds a provider that holds only MT connectors, independent of any project item, and keeps
     * the first engine in priority order that connects. It returns null when no engine is enabled.
     * It throws the first recorded TmException when engines are listed but none connects.
     */
    public TmRepositoriesProvider createStandaloneProviderWithMtOnly(final MtConfigurationItem mtItem,
            final Locale sourceLocale, final Locale targetLocale) throws TmException {
        getActivationSynchronizer().await();

        TmRepositoriesProvider provider = null;

        // indicate whether we successfully connected (at least) to one translation engine
        boolean connectedMt = false;

        // fetch all required mt connections
        final List<ConnectionInfo> mtConnectionInfos = provideMtConnectionInfos(mtItem, sourceLocale, targetLocale);

        TmException firstException = null;

        // With no enabled engine, no provider is built, firstException stays null, and the method
        // returns null.
        if (!mtConnectionInfos.isEmpty()) {
            // Only the MT connector provider is registered, so this provider serves MT connections
            // alone.
            final ConnectorProvider cp = new ConnectorProvider(null);
            cp.addConnectorProvider(new MtTmConnectorProvider());

            provider = createTmRepositoriesProvider(cp);
            // Uses the configuration with priority-first comparison and score sorting, without the
            // TU compare attributes that tmConnect applies.
            configureRepositoriesProvider(provider);

            provider.setMtEnabled(true);
            // The always-perform-MT flag is copied from the settings, so the provider follows the
            // project's choice.
            provider.setAlwaysPerformMt(mtItem.isAlwaysPerformMt());

            // iterate over connections until one of them connects
            for (final ConnectionInfo connectionInfo : mtConnectionInfos) {
                // Engines are tried in list order, and provideMtConnectionInfos puts primary
                // engines first. For example, with [A primary, B]: A fails, so it is removed and
                // its exception kept; B connects and the loop stops, leaving a provider with B and
                // throwing nothing.
                try {
                    provider.addConnector(connectionInfo);
                    provider.connect();

                    // at least one engine available, stop trying further
                    connectedMt = true;
                } catch (final TmException e) {
                    LOG.error(e.getMessage());

                    // disconnect this engine from provider
                    provider.removeConnector(connectionInfo);

                    // remember first exception
                    if (firstException == null) {
                        firstException = e;
                    }
                }

                if (connectedMt) {
                    break;
                }
            }
        }

        // throw first exception if no mt was connected
        if (!connectedMt && (firstException != null)) {
            // The first failure is reported rather than the last, so the message refers to the
            // highest-priority engine that was tried.
            throw firstException;
        }

        return provider;
    }

    /**
     * Builds a descriptor of this kind without connecting. The readOnly parameter is passed
     * through as given.
     */
    @Override
    public WfaTmConnectionDescriptor createWfaTmDescriptor(final String url, final String symbolicName,
            final Locale sourceLocale, final Locale targetLocale, boolean readOnly, final boolean selected,
            final boolean primary) {
        getActivationSynchronizer().await();

        return createWfaTmDescriptorInternal(url, symbolicName, sourceLocale, targetLocale, readOnly, selected, primary);
    }

    /**
     * Disconnects the item's provider and detaches it from the item, clearing the all-secondary
     * flag and the stored ConnectionInfos. When there is no provider, it only logs.
     */
    public void disconnectAllTms(final TmProjectConfigurationItem item) throws TmServiceException {
        getActivationSynchronizer().await();

        new ClassLoaderReplacer<Void>(getSolrClassLoader()) {

            @Override
            public Void internallCall() {
                final TmRepositoriesProviderHolder repositoriesProviderHolder = checkItemAndGetProviderHolder(item);
                final TmRepositoriesProvider repositoriesProvider = repositoriesProviderHolder.getProvider();
                if (repositoriesProvider != null) {
                    repositoriesProvider.disconnect();
                    // The holder is refreshed from the disconnected provider while it still holds
                    // it; the next lines then clear the provider and reset the state.
                    updateRepositoriesProviderHolder(repositoriesProviderHolder);
                    item.getTmRepositoriesProviderHolder().setProvider(null);
                    item.getTmRepositoriesProviderHolder().setAllConnectedTmsAreSecondary(false);
                    item.removeAllConnectionInfos();
                } else {
                    LOG.error(TM_REPOSITORIES_PROVIDER_NULL);
                }
                return null;
            }
        }.call();
    }

    /**
     * Deselects and detaches each selected local TM whose segment count exceeds localTmSizeLimit,
     * and returns true when at least one was removed. A TM for which the provider has no component
     * provider is left as it is.
     */
    @Override
    public boolean disconnectLargeLocalTms(final TmProjectConfigurationItem tmItem, final int localTmSizeLimit,
            final TmOptionsConfigurationItem tmOptionsItem) throws TmServiceException {
        getActivationSynchronizer().await();

        return new ClassLoaderReplacer<Boolean>(getSolrClassLoader()) {

            @SuppressWarnings("unchecked")
            @Override
            public Boolean internallCall() {
                boolean someTmIsDisconnected = false;

                // The provider is taken from the holder directly; this method has no null check
                // and no item check.
                final TmRepositoriesProvider provider = tmItem.getTmRepositoriesProviderHolder().getProvider();

                for (final TmConnectionDescriptor descriptor : tmItem.getTmConnectionDescriptors()) {
                    // Only selected local descriptors are measured; remote kinds and deselected
                    // TMs are skipped.
                    if (descriptor.isSelected() && (descriptor instanceof LocalTmConnectionDescriptor)) {
                        try {
                            // The lookup uses a ConnectionInfo rebuilt from the descriptor, not
                            // the one stored on the item.
                            final ConnectionInfo connectionInfo = getDescriptionConverter()
                                    .createConnectionInfo(descriptor, tmOptionsItem);
                            final ITmComponentProvider componentProvider = provider
                                    .getComponentProvider(connectionInfo);
                            // The comparison is strictly greater. With a limit of 1000, a TM of
                            // exactly 1000 segments stays connected and one of 1001 is
                            // disconnected.
                            if ((componentProvider != null)
                                    && (componentProvider.getBrowser().countSegments() > localTmSizeLimit)) {
                                // The descriptor is deselected, the connector is removed and the
                                // stored info is dropped, so a later tmConnect skips this TM as
                                // well.
                                descriptor.setSelected(false);
                                provider.removeConnector(connectionInfo);
                                tmItem.removeConnectionInfo(descriptor.getTmId());
                                someTmIsDisconnected = true;
                            }
                        } catch (final TmException e) {
                            LOG.error(e.getMessage(), e);
                        }
                    }
                }

                return someTmIsDisconnected;
            }
        }.call();
    }

    /**
     * Exports the connector's TM to exportPath. exportInternal takes care of a version failure
     * with one migration and one retry.
     */
    public TmExportImportProcessResult export(final TmConnector connector, final String exportPath,
            final ETmExportType tmExportType, final ProcessMonitor processMonitor,
            final TmOptionsConfigurationItem tmOptionsItem, final TmConnectionDescriptor connectionDescriptor,
            final boolean reattemptConnection) throws TmServiceException {
        getActivationSynchronizer().await();

        return new ClassLoaderReplacer<TmExportImportProcessResult>(
                getSolrClassLoader()) {

            @Override
            public TmExportImportProcessResult internallCall() {
                final boolean reattemptConnection = true;
                // The inner call passes false on its retry, so a second version failure ends in an
                // error result instead of recursing again.
                return exportInternal(connector, exportPath, tmExportType, processMonitor, tmOptionsItem,
                        connectionDescriptor, reattemptConnection);
            }
        }.call();
    }

    /**
     * Exports the hits of a concordance query through an already connected connector. There is no
     * migration retry on this path.
     */
    public BatchProcessResult exportSearch(final TmConnector connector, final TmConcordanceQuery tmConcordanceQuery,
            final ETmExportType tmExportType, final String exportPath, final ProcessMonitor processMonitor) {
        getActivationSynchronizer().await();

        return new ClassLoaderReplacer<BatchProcessResult>(getSolrClassLoader()) {

            @Override
            public BatchProcessResult internallCall() {
                return getExporter().exportConnectedConnector(getTmConnectorProcessor(), connector, tmConcordanceQuery,
                        exportPath, tmExportType, processMonitor);
            }
        }.call();
    }

    /**
     * Returns this service itself because it implements LocalTmSizeCalculator. update passes it to
     * the restrictions service.
     */
    public LocalTmSizeCalculator getLocalTmSizeCalculator() {
        return this;
    }

    /**
     * Returns one list per export type in enum order, holding value, description and a list of
     * extensions. For example, a type with two extensions becomes [value, description, [ext1,
     * ext2]].
     */
    public Object getSupportedExportTypes() {
        getActivationSynchronizer().await();

        return new ClassLoaderReplacer<Object>(getSolrClassLoader()) {

            @Override
            public Object internallCall() {
                final List<Object> types = new ArrayList<Object>();
                for (final ETmExportType tmExportType : ETmExportType.values()) {
                    final List<Object> type = new ArrayList<Object>();
                    type.add(tmExportType.getValue());
                    type.add(tmExportType.getDescription());
                    final List<Object> extensions = new ArrayList<Object>();
                    for (final String extension : tmExportType.getSupportedExtensions()) {
                        extensions.add(extension);
                    }
                    type.add(extensions);
                    types.add(type);
                }
                return types;
            }
        }.call();
    }

    /**
     * Exposes the same processor that this service uses for its own standalone connector work.
     */
    @Override
    public TmConnectorProcessor getTmConnectorProcessor() {
        return _tmConnectorProcessor;
    }

    /**
     * Shared with provider creation, import, migration and the exception fixer, so all of them see
     * the same acceptance levels.
     */
    public TmLocaleAcceptanceLevelDescriptor getTmLocaleAcceptanceLevelDescriptor() {
        return _tmLocaleAcceptanceLevelDescriptor;
    }

    @Override
    public TmMigratorService getTmMigratorService() {
        return _tmMigratorService;
    }

    /**
     * Returns the segment count of a local TM, or 0 when it cannot be connected or counted. A
     * version failure is migrated once before a second try.
     */
    @Override
    public int getTmSize(final LocalTmConnectionDescriptor descriptor, final ProcessMonitor processMonitor,
            final TmOptionsConfigurationItem tmOptionsItem) {
        getActivationSynchronizer().await();

        final boolean reattemptConnection = true;
        return getTmSizeInternal(descriptor, processMonitor, tmOptionsItem, reattemptConnection);
    }

    /**
     * Imports translation units into the connector's TM with this service's write locale
     * acceptance levels. A version failure leads to one migration and one retry; a second failure
     * ends in an error result.
     */
    public TmExportImportProcessResult importTUs(final TmConnector connector, final String importPath,
            final ETmImportType tmImportType, final ETuImportOption tuImportOption, final boolean clearBeforeImport,
            final ProcessMonitor monitor, final TmOptionsConfigurationItem tmOptionsItem,
            final TmConnectionDescriptor descriptor) throws TmServiceException {
        getActivationSynchronizer().await();

        return new ClassLoaderReplacer<TmExportImportProcessResult>(
                getSolrClassLoader()) {

            @Override
            public TmExportImportProcessResult internallCall() {
                final boolean reattemptImport = true;
                return importTUsInternal(connector, importPath, tmImportType, tuImportOption, clearBeforeImport,
                        monitor, tmOptionsItem, descriptor, reattemptImport);
            }
        }.call();
    }

    /**
     * Decides whether an edited descriptor differs from the old one in a way that needs a new
     * connection. This covers cleanup-password or encryption changes for the matching kinds, a
     * changed URL, and changed read-only, selected or primary flags.
     */
    @SuppressWarnings("deprecation")
    @Override
    @Deprecated
    public boolean isTmReconnectNeeded(final TmConnectionDescriptor newDescriptor,
            final TmConnectionDescriptor oldDescriptor) {
        getActivationSynchronizer().await();

        return new ClassLoaderReplacer<Boolean>(getSolrClassLoader()) {

            @Override
            public Boolean internallCall() {
                boolean reconnect = false;

                final String newUrl = newDescriptor.getUrl();
                final String oldUrl = oldDescriptor.getUrl();

                final boolean newReadonly = newDescriptor.isReadOnly();
                final boolean oldReadonly = oldDescriptor.isReadOnly();

                final boolean newSelected = newDescriptor.isSelected();
                final boolean oldSelected = oldDescriptor.isSelected();
                
                final boolean newPrimary = newDescriptor.isPrimary();
                final boolean oldPrimary = oldDescriptor.isPrimary();

                if ((newDescriptor instanceof GlTmConnectionDescriptor)
                        && (oldDescriptor instanceof GlTmConnectionDescriptor)) {
                    final GlTmConnectionDescriptor newGltmDescriptor = (GlTmConnectionDescriptor) newDescriptor;
                    final GlTmConnectionDescriptor oldGltmDescriptor = (GlTmConnectionDescriptor) oldDescriptor;

                    final boolean useCleanupPasswordNew = newGltmDescriptor.isUseCleanupPassword();
                    final boolean useCleanupPasswordOld = oldGltmDescriptor.isUseCleanupPassword();
                    final String newCleanupPassword = newGltmDescriptor.getCleanupPassword();
                    final String oldCleanupPassword = oldGltmDescriptor.getCleanupPassword();
                    // For the GL kind, passwords are compared only when both descriptors use one;
                    // switching the use flag by itself does not force a reconnect here.
                    if (useCleanupPasswordNew && useCleanupPasswordOld
                            && !newCleanupPassword.equals(oldCleanupPassword)) {
                        reconnect = true;
                    }

                    // A change in connection encryption alone is enough to reconnect, whatever the
                    // passwords are.
                    if (newGltmDescriptor.isEncryptConnection() != oldGltmDescriptor.isEncryptConnection()) {
                        reconnect = true;
                    }
                } else if ((newDescriptor instanceof HttpTmConnectionDescriptor)
                        && (oldDescriptor instanceof HttpTmConnectionDescriptor)) {
                    final HttpTmConnectionDescriptor newHttpTmDescriptor = (HttpTmConnectionDescriptor) newDescriptor;
                    final HttpTmConnectionDescriptor oldHttpTmDescriptor = (HttpTmConnectionDescriptor) oldDescriptor;

                    final String newCleanupPassword = newHttpTmDescriptor.getCleanupPassword();
                    final String oldCleanupPassword = oldHttpTmDescriptor.getCleanupPassword();
                    // HTTP descriptors have no use flag, so any difference in the cleanup
                    // password, as judged by StringUtils.isEquals, forces a reconnect.
                    if (!StringUtils.isEquals(newCleanupPassword, oldCleanupPassword)) {
                        reconnect = true;
                    }
                }

                // A null new URL counts as unchanged, and then the flags decide. For example, with
                // the same URL and readOnly changing from false to true, the result is true.
                if ((newUrl != null) && !oldUrl.equals(newUrl)) {
                    reconnect = true;
                } else if ((newReadonly != oldReadonly) || (newSelected != oldSelected) || (newPrimary != oldPrimary)) {
                    reconnect = true;
                }

                return reconnect;
            }
        }.call();
    }

    /**
     * Applies the ML project's MT settings to the provider of each bilingual project, one monitor
     * unit per BL project. It returns the collected MT errors instead of throwing for engine
     * failures.
     */
    @Override
    public TmServiceResult<Void> mtConnect(final MlProject mlProject, final ProcessMonitor monitor)
            throws TmServiceException {
        getActivationSynchronizer().await();

        final ProcessMonitor monitorToUse = checkMonitor(monitor);

        return new ClassLoaderReplacer<TmServiceResult<Void>>(getSolrClassLoader()) {

            @Override
            public TmServiceResult<Void> internallCall() {

                // Checked inside the replacer, so a null project fails after the activation wait,
                // with TmServiceException.
                checkMlProject(mlProject);

                monitorToUse.started(Messages.getString("TmServiceImpl.17")); //$NON-NLS-1$

                final MtConfigurationItem mtItem = mlProject
                        .getProjectConfigurationItem(MtConfigurationItem.class);
                // MT counts as enabled when any engine flag is set, the custom one included. The
                // same flag is passed for each BL project, so their providers are turned on or off
                // together.
                final boolean mtEnabled = mtItem.isEnabledGoogle() || mtItem.isEnabledMicrosoft()
                		|| mtItem.isEnabledWorldLingo() || mtItem.isEnabledDeepL()
                        || mtItem.isEnabledSystran() || mtItem.isEnabledCustom();
                final List<TmServiceErrorInternal> mtErrors = new ArrayList<>();
                final List<BlProject> blProjects = mlProject.getBlProjects();
                // Sets one unit per bilingual project before the loop, and the loop completes one
                // unit per project.
                monitorToUse.setRemainingUnits(blProjects.size());
                for (BlProject bl : blProjects) {
                    updateMtProvider(bl, mtItem, mtEnabled, mtErrors);
                    monitorToUse.doneUnits(1);
                }

                monitorToUse.finished(Messages.getString("TmServiceImpl.20")); //$NON-NLS-1$
                return new TmServiceResult<>(null, convertToTmServiceErrorHolderList(mtErrors));
            }
        }.call();
    }

    /**
     * Opens or checks a descriptor through TmCreator. openDescriptorInternal migrates and retries
     * once after a version failure.
     */
    @Override
    public TmConnectionDescriptor openDescriptor(final TmConnectionDescriptor descriptor, final boolean connectInd,
            final ProcessMonitor monitor, final TmOptionsConfigurationItem tmOptionsItem) throws TmServiceException {
        getActivationSynchronizer().await();

        return new ClassLoaderReplacer<TmConnectionDescriptor>(
                getSolrClassLoader()) {

            @Override
            public TmConnectionDescriptor internallCall() {
                final boolean reattemptConnection = true;
                return openDescriptorInternal(descriptor, connectInd, monitor, tmOptionsItem, reattemptConnection);
            }
        }.call();
    }

    /**
     * Clears the binding only when the given service equals the bound one, so unbinding a
     * different instance keeps the current service.
     */
    public void removeAppResourcesService(final AppResourcesService service) {
        if (service.equals(getAppResourcesService())) {
            setAppResourcesService(null);
        }
    }

    /**
     * Removes the descriptor, the connector and the stored ConnectionInfo, in that order. The
     * result has no errors; a provider failure during removal surfaces as TmServiceException from
     * removeConnector.
     */
    @Override
    public TmServiceResult<Void> removeTm(final TmProjectConfigurationItem item, final String tmId) {
        getActivationSynchronizer().await();
        return new ClassLoaderReplacer<TmServiceResult<Void>>(getSolrClassLoader()) {

            @Override
            public TmServiceResult<Void> internallCall() {
                item.removeTmConnectionDescriptor(tmId);
                final TmRepositoriesProviderHolder providerHolder = checkItemAndGetProviderHolder(item);
                final TmRepositoriesProvider provider = providerHolder.getProvider();
                final ConnectionInfo connectionInfo = item.getConnectionInfo(tmId);
                // removeConnector accepts a null info, so a TM that was never connected is skipped
                // without error.
                removeConnector(connectionInfo, provider);
                item.removeConnectionInfo(tmId);
                // Refreshed after removal, so the name-to-engine map no longer lists the removed
                // TM.
                updateRepositoriesProviderHolder(providerHolder);
                return new TmServiceResult<>(null, null);
            }
        }.call();
    }

    /**
     * Builds a new descriptor of the same kind from the given one's fields through TmCreator. Only
     * the fields listed in each branch are handed over. An unsupported kind gives null.
     */
    @Override
    public TmConnectionDescriptor replicateDescriptor(final TmConnectionDescriptor descriptor) {
        getActivationSynchronizer().await();

        final TmConnectionDescriptor createdDescriptor;
        if (descriptor instanceof HttpTmConnectionDescriptor) {
            final HttpTmConnectionDescriptor httpTmDescriptor = (HttpTmConnectionDescriptor) descriptor;
            createdDescriptor = createHttpTmDescriptorInternal(httpTmDescriptor);
        } else if (descriptor instanceof GlTmConnectionDescriptor) {
            final GlTmConnectionDescriptor gltmDescriptor = (GlTmConnectionDescriptor) descriptor;
            createdDescriptor = createGlTmDescriptorInternal(gltmDescriptor.getUrl(),
                    gltmDescriptor.getSymbolicName(), gltmDescriptor.getSourceLocale(),
                    gltmDescriptor.getTargetLocale(), gltmDescriptor.isReadOnly(), gltmDescriptor.isSelected(),
                    gltmDescriptor.isPrimary(), gltmDescriptor.isEncryptConnection(),
                    gltmDescriptor.getCleanupPassword(), gltmDescriptor.isUseObfuscatedUrl());
        } else if (descriptor instanceof LocalTmConnectionDescriptor) {
            final LocalTmConnectionDescriptor localDescriptor = (LocalTmConnectionDescriptor) descriptor;
            createdDescriptor = createLocalTmDescriptorInternal(localDescriptor.getUrl(), localDescriptor.getSymbolicName(), localDescriptor.getSourceLocale(),
                    localDescriptor.getTargetLocale(), localDescriptor.isReadOnly(),
                    localDescriptor.isSelected(), localDescriptor.isPrimary());
        } else if (descriptor instanceof WfaTmConnectionDescriptor) {
            final WfaTmConnectionDescriptor wfaDescriptor = (WfaTmConnectionDescriptor) descriptor;
            createdDescriptor = createWfaTmDescriptorInternal(wfaDescriptor.getUrl(), wfaDescriptor.getSymbolicName(),
                    wfaDescriptor.getSourceLocale(), wfaDescriptor.getTargetLocale(), wfaDescriptor.isReadOnly(), wfaDescriptor.isSelected(),
                    wfaDescriptor.isPrimary());
        } else {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Tm Connector Descriptor instance not supproted"); //$NON-NLS-1$
            }
            createdDescriptor = null;
        }
        return createdDescriptor;
    }

    /**
     * Builds a leverage query for the segment from the ML project's options and runs it through
     * searchInternal with METHOD_EXECUTION_AFTER_EXCEPTION_RECOVERY_ATTEMPTS tries.
     */
    public TmServiceResult<List<XliffTmSegment>> search(final TmSegmentConfiguration tmSegmentConfiguration,
            final TmProjectConfigurationItem tmItem, final MlProject mlProject) throws TmServiceException {
        getActivationSynchronizer().await();

        return new ClassLoaderReplacer<TmServiceResult<List<XliffTmSegment>>>(
                getSolrClassLoader()) {

            @Override
            public TmServiceResult<List<XliffTmSegment>> internallCall() {
                final TmRepositoriesProviderHolder repositoryHolder = checkItemAndGetProviderHolder(tmItem);
                // A holder without a provider fails here, before the query is built.
                if (repositoryHolder.getProvider() == null) {
                    throw new TmServiceException("Null TmRepositoriesProvider."); //$NON-NLS-1$
                }

                checkMlProject(mlProject);

                // prepareTmQuery also sets or clears the segment's previous and next segments, so
                // the caller's segment is changed.
                final TmQuery tmQuery = prepareTmQuery(tmSegmentConfiguration, mlProject);

                return searchInternal(tmItem, mlProject, repositoryHolder, tmQuery, METHOD_EXECUTION_AFTER_EXCEPTION_RECOVERY_ATTEMPTS);
            }
        }.call();
    }

    /**
     * Queries the MT engines of the item's provider only. A TmException is logged and null is
     * returned, not an empty list.
     */
    public List<XliffTmSegment> searchForMachineTranslationHits(final XliffSegment segment,
            final TmProjectConfigurationItem tmItem, final TmOptionsConfigurationItem tmOptionsItem,
            final PenalizerConfigurationItem penalizerItem) {
        getActivationSynchronizer().await();

        return new ClassLoaderReplacer<List<XliffTmSegment>>(getSolrClassLoader()) {

            @Override
            public List<XliffTmSegment> internallCall() {
                List<XliffTmSegment> list = null;
                final TmRepositoriesProviderHolder providerHolder = checkItemAndGetProviderHolder(tmItem);
                final TmRepositoriesProvider repository = providerHolder.getProvider();
                if (repository == null) {
                    throw new TmServiceException("Null TmRepositoriesProvider!"); //$NON-NLS-1$
                }
                // Uses the MT query, which turns on differences calculation and takes the
                // penalizer configuration from the given item.
                final TmQuery tmQuery = prepareMtQuery(segment, tmOptionsItem, penalizerItem);
                try {
                    list = repository.getMt(tmQuery);
                } catch (final TmException e) {
                    LOG.error(e.getMessage(), e);
                }
                return list;
            }
        }.call();
    }

    /**
     * When the master setting disables subsegment search, returns an empty list without entering
     * the Solr class loader or checking the item.
     */
    public TmServiceResult<List<SubSegmentHit>> searchSubSegmentHits(final XliffSegment segment,
            final TmProjectConfigurationItem tmItem, final TmOptionsConfigurationItem tmOptionsItem)
            throws TmServiceException {
        getActivationSynchronizer().await();

        final TmServiceResult<List<SubSegmentHit>> result;
        if (isSubsegmentSearchDisabled()) {
            result = new TmServiceResult<List<SubSegmentHit>>(new ArrayList<SubSegmentHit>(0));
        } else {
            result = new ClassLoaderReplacer<TmServiceResult<List<SubSegmentHit>>>(getSolrClassLoader()) {

                @Override
                public TmServiceResult<List<SubSegmentHit>> internallCall() {
                    // A null item throws TmServiceException only when subsegment search is
                    // enabled.
                    checkProjectConfigurationItem(tmItem);
                    return searchSubSegmentHitsInternal(segment, tmItem, tmOptionsItem);
                }
            }.call();
        }

        return result;
    }

    /**
     * Public setter also used by the binding hook addTmMigratorService.
     */
    public void setTmMigratorService(final TmMigratorService tmMigratorService) {
        _tmMigratorService = tmMigratorService;
    }

    /**
     * Replaces the item's provider with a newly built one, connects the selected TMs, tries to
     * repair connections that fail, and returns errors plus the ids of TMs worth reconnecting.
     * Per-TM failures do not throw.
     */
    public TmServiceResult<Void> tmConnect(final TmProjectConfigurationItem tmItem, final ProcessMonitor monitor,
            final TmOptionsConfigurationItem tmOptionsItem) throws TmServiceException {
        getActivationSynchronizer().await();

        final ProcessMonitor monitorToUse = checkMonitor(monitor);

        return new ClassLoaderReplacer<TmServiceResult<Void>>(getSolrClassLoader()) {

            @Override
            public TmServiceResult<Void> internallCall() {

                checkProjectConfigurationItem(tmItem);

                TmServiceResult<Void> result = null;

                monitorToUse.started(Messages.getString("TmServiceImpl.22")); //$NON-NLS-1$

                final TmRepositoriesProviderHolder repositoriesProviderHolder = tmItem
                        .getTmRepositoriesProviderHolder();
                TmRepositoriesProvider repositoriesProvider = repositoriesProviderHolder.getProvider();
                // An existing provider is disconnected before it is replaced, and the holder
                // points to the new provider even if later steps fail.
                if (repositoriesProvider != null) {
                    if (LOG.isWarnEnabled()) {
                        LOG.warn("Repositories provider already exists. Deleting it..."); //$NON-NLS-1$
                    }
                    repositoriesProvider.disconnect();
                } else {
                    LOG.error(TM_REPOSITORIES_PROVIDER_NULL);
                }

                // All five connector kinds are registered, so one provider can serve the item's
                // local, remote and MT connections.
                final ConnectorProvider cp = createConnectorProvider();

                repositoriesProvider = createTmRepositoriesProvider(cp);
                // This configuration also applies the TU compare attributes from the leverage
                // options, unlike the one-argument variant.
                configureRepositoriesProvider(repositoriesProvider, tmOptionsItem);

                repositoriesProviderHolder.setProvider(repositoriesProvider);

                // Keyed by TM id. It collects conversion failures first, and addConnectors adds
                // its own failures later.
                final Map<String, Exception> failures = new HashMap<>();

                // Unselected TMs are skipped, and ConnectionInfos already stored on the item are
                // reused instead of being rebuilt.
                final Map<String, ConnectionInfo> connectionInfoMap = getConnectionInfosFromItems(tmItem, failures,
                        tmOptionsItem);

                // Built from the conversion failures gathered so far; the multi-exception branch
                // rebuilds the list later.
                List<TmServiceErrorInternal> tmErrorList = provideTmErrors(failures, connectionInfoMap);

                // addConnectors removes each failing entry from connectionInfoMap, so connect and
                // the refresh steps work only with connections that were added.
                addConnectors(repositoriesProvider, connectionInfoMap, failures);

                // The first 30 percent of the monitor is reported once connectors are in place and
                // before the connection attempt.
                monitorToUse.donePerc(30.0, Messages.getString("TmServiceImpl.23")); //$NON-NLS-1$

                try {
                    // A per-connection failure arrives as TmMultiException, so the remaining
                    // connections can still be in use.
                    repositoriesProvider.connect();

                    // Descriptors that are not read-only take the server's read-only flag, and
                    // then the item stores the ConnectionInfos in use.
                    refreshTmDescriptors(repositoriesProvider, tmItem, connectionInfoMap);
                    refreshTmConnectionInfos(tmItem, connectionInfoMap);

                } catch (final TmMultiException e) {
                    LOG.error(e.getMessage(), e);
                    // The exception map is keyed by ConnectionInfo.toString(), not by TM id.
                    // recoverMultiException removes the entries it repairs.
                    final Map<String, TmException> exceptionMap = e.getExceptions();
                    // Recovery reports to a sub-monitor sized 30.0 and re-adds repaired connectors
                    // because connect is true.
                    recoverMultiException(exceptionMap, connectionInfoMap, repositoriesProviderHolder, cp, true,
                            tmOptionsItem, tmItem, monitorToUse.getSubMonitor(30.0));

                    // Rebuilt from what is left in the exception map together with the conversion
                    // and add failures.
                    tmErrorList = provideTmErrors(exceptionMap, connectionInfoMap, failures);

                    // refresh only valid connections
                    refreshValidTmConnections(tmItem, repositoriesProvider, failures, connectionInfoMap, exceptionMap);

                } catch (final TmException e) {
                    // Any other TmException stops the whole connect and is wrapped for the caller.
                    throw new TmServiceException(Messages.getString("TmServiceImpl.10") + e, e); //$NON-NLS-1$
                } catch (final Exception e) {
                    throw new TmServiceException(Messages.getString("TmServiceImpl.28") + e, e); //$NON-NLS-1$
                } finally {
                    // Runs in the finally block, so the monitor is closed on success, on recovery
                    // and before a rethrow.
                    monitorToUse.finished(Messages.getString("TmServiceImpl.24")); //$NON-NLS-1$
                }
                // Refreshed after connect or recovery, so the secondary flag reflects the
                // connections that remain.
                updateRepositoriesProviderHolder(repositoriesProviderHolder);
                // markInvalidTm skips CONTINUE errors. The reconnect ids are those whose action is
                // RECONNECT.
                if (CollectionUtils.isNotEmpty(tmErrorList)) {
                    markInvalidTm(tmErrorList, tmItem);
                    result = new TmServiceResult<>(null, convertToTmServiceErrorHolderList(tmErrorList));
                    result.setTmIds(provideTmIdsForReconnect(tmErrorList));
                } else {
                    result = new TmServiceResult<>(null);
                }

                return result;
            }
        }.call();
    }

    /**
     * Runs a concordance search. An error attached to the page is only logged and the page is
     * still returned, while a thrown exception, such as a missing provider, becomes
     * TmServiceException.
     */
    public Page<XliffTmSegment> tmLookup(final TmProjectConfigurationItem tmItem, final TmConcordanceQuery query)
            throws TmServiceException {
        getActivationSynchronizer().await();

        return new ClassLoaderReplacer<Page<XliffTmSegment>>(getSolrClassLoader()) {

            @Override
            public Page<XliffTmSegment> internallCall() {
                try {
                    final TmRepositoriesProvider repository = getRepositoriesProvider(tmItem);

                    final Page<XliffTmSegment> result = repository.concordanceSearch(query);

                    final TmException error = result.getError();
                    if (error != null) {
                        LOG.error(error.getLocalizedMessage(), error);
                    }

                    return result;
                } catch (final Exception e) {
                    LOG.error("Error while performing TM lookup. Details:", e); //$NON-NLS-1$
                    throw new TmServiceException("Error while performing TM lookup.", e); //$NON-NLS-1$
                }
            }
        }.call();
    }

    /**
     * Writes the segment into the item's TMs, after the restrictions service has had the chance to
     * disconnect restricted TMs. This service itself is passed to it as the size calculator.
     */
    public TmServiceResult<Boolean> update(final TmSegmentConfiguration tmSegmentConfiguration,
            final TmProjectConfigurationItem tmItem, final TmOptionsConfigurationItem tmOptionsConfigurationItem)
            throws TmServiceException {
        getActivationSynchronizer().await();

        return new ClassLoaderReplacer<TmServiceResult<Boolean>>(getSolrClassLoader()) {

            @Override
            public TmServiceResult<Boolean> internallCall() {
                final XliffSegment segment = tmSegmentConfiguration.getSegment();

                // The segment is read from the configuration before this check, so a null
                // configuration fails earlier than the null-parameter message.
                if ((tmItem == null) || (segment == null) || (tmOptionsConfigurationItem == null)) {
                    throw new TmServiceException("Null parameter(s)"); //$NON-NLS-1$
                }
                ObjectHolder<String> errorMessage = null;
                ProcessMonitor monitor = null;
                // Runs before the write, so the restrictions service can remove TMs from the
                // provider before updateInternal uses it.
                getTmRestrictionsService().disconnectRestrictedTms(tmItem, getLocalTmSizeCalculator(), errorMessage,
                        monitor, tmOptionsConfigurationItem);

                // updateInternal turns a TmMultiException into a FALSE result with errors and
                // rethrows other failures wrapped.
                return updateInternal(tmSegmentConfiguration, tmItem, tmOptionsConfigurationItem, segment);
            }
        }.call();
    }

    /**
     * Replaces a TM's connection after its descriptor was edited. The old connector is removed,
     * the stored descriptor is updated in place from newDescriptor, and a connector is built from
     * newDescriptor.
     */
    @Override
    public TmServiceResult<Void> updateTm(final TmProjectConfigurationItem item, final String tmId,
            final TmConnectionDescriptor newDescriptor, final TmOptionsConfigurationItem tmOptionsItem) {
        getActivationSynchronizer().await();
        return new ClassLoaderReplacer<TmServiceResult<Void>>(getSolrClassLoader()) {

            @Override
            public TmServiceResult<Void> internallCall() {
                // The null check comes first, because the descriptor lookup on the next line
                // dereferences the item.
                checkItem(item);
                final TmConnectionDescriptor tmConnectionDescriptor = item.getTmConnectionDescriptorById(tmId);
                final TmRepositoriesProviderHolder repositoriesProviderHolder = checkItemAndGetProviderHolder(item);
                final TmRepositoriesProvider repositoriesProvider = repositoriesProviderHolder.getProvider();
                final ConnectionInfo oldConnectionInfo = item.getConnectionInfo(tmId);
                // The stored ConnectionInfo is used, because the descriptor is about to change and
                // could no longer produce the old one.
                removeConnector(oldConnectionInfo, repositoriesProvider);
                // Fields are copied into the existing descriptor, so the item keeps the same
                // instance under the same id.
                updateConnectionDescriptor(tmConnectionDescriptor, newDescriptor);
                // Other descriptors are demoted at once, but other connections only after the new
                // connector has been added.
                if (tmConnectionDescriptor.isPrimary()) {
                    setOtherDescriptionsAsSecondary(item, tmConnectionDescriptor);
                }
                List<TmServiceErrorInternal> tmErrors = null;
                ConnectionInfo newConnectionInfo = null;
                try {
                    newConnectionInfo = getDescriptionConverter().createConnectionInfo(newDescriptor, tmOptionsItem);
                    addConnector(repositoriesProvider, newConnectionInfo);
                } catch (final TmException e) {
                    LOG.error(e.getMessage(), e);
                    final TmServiceErrorInternal errorHolder = convertToErrorHolder(e,
                            tmConnectionDescriptor.getTmId(), false, getConnectionInfoNameSafely(newConnectionInfo));
                    tmErrors = new ArrayList<TmServiceErrorInternal>();
                    tmErrors.add(errorHolder);
                    // After a failure the stored ConnectionInfo is dropped, so the descriptor
                    // stays registered with no connection.
                    item.removeConnectionInfo(tmId);
                }
                if (tmErrors == null) {
                    addTmConnectioninfo(repositoriesProvider, item, tmId, newConnectionInfo);
                    updateRepositoriesProviderHolder(repositoriesProviderHolder);
                    if (tmConnectionDescriptor.isPrimary()) {
                        // newConnectionInfo is excluded by reference, so it stays primary while
                        // the other connections are set secondary and re-added.
                        setOtherConnectionsAsSecondary(repositoriesProvider, newConnectionInfo);
                    }
                }

                return new TmServiceResult<Void>(null, convertToTmServiceErrorHolderList(tmErrors));
            }
        }.call();
    }

    /**
     * Adds the connector only when the provider has no ServerInfo for it, so adding an existing
     * connection returns false. A null provider or info also gives false.
     */
    private boolean addConnector(final TmRepositoriesProvider repositoriesProvider,
            final ConnectionInfo newConnectionInfo) throws TmException, RuntimeException {
        boolean added = false;
        if ((repositoriesProvider != null) && (newConnectionInfo != null)) {
            final ServerInfo serverInfo = repositoriesProvider.getServerInfo(newConnectionInfo);
            if (serverInfo == null) {
                added = repositoriesProvider.addConnector(newConnectionInfo);
            }
        }

        return added;
    }

    /**
     * Adds each connection and removes failing entries from the map through the iterator. For
     * example, infoMap {a, b} where b throws leaves infoMap {a} and failed {b: exception}.
     */
    private void addConnectors(final TmRepositoriesProvider repositoriesProvider,
            final Map<String, ConnectionInfo> infoMap, final Map<String, Exception> failed) {
        final Iterator<Map.Entry<String, ConnectionInfo>> infoIterator = infoMap.entrySet().iterator();
        while (infoIterator.hasNext()) {
            final Map.Entry<String, ConnectionInfo> infoData = infoIterator.next();
            try {
                addConnector(repositoriesProvider, infoData.getValue());
            } catch (TmException | RuntimeException e) {
                LOG.error(e.getMessage(), e);
                final String tmId = infoData.getKey();
                failed.put(tmId, e);
                infoIterator.remove();
            }
        }
    }

    /**
     * Stores the info only when there is a provider, an info and still a descriptor for the id.
     */
    private void addTmConnectioninfo(final TmRepositoriesProvider repositoriesProvider,
            final TmProjectConfigurationItem item, final String tmId, final ConnectionInfo newConnectionInfo) {
        if ((repositoriesProvider != null) && (newConnectionInfo != null)) {
            if (item.getTmConnectionDescriptorById(tmId) != null) {
                item.addNewConnectionInfo(tmId, newConnectionInfo);
            }
        }
    }

    /**
     * Links the segment to its neighbours in the document. For data types without CRC, a neighbour
     * is linked only when it belongs to the same paragraph.
     */
    private void applyPreviousNextSegments(final Bilingment document, final XliffSegment segment,
            final int documentOrdinal, final String dataType) {
        final boolean withoutCrc = DatatypeUtils.datatypeHasNoCRC(dataType);
        // The current flag is remembered so that resetDocumentHiddenSegmentsUsage can restore it
        // in the finally block.
        final boolean documentUseHiddenSegments = document.useHiddenSegments();
        try {
            // The document is locked and hidden segments are included while neighbours are read.
            // The finally block restores the flag and unlocks.
            document.lockDocument();
            document.setUseHiddenSegments(true);
            // Ordinal 0 has no previous segment and the last ordinal (total minus 1) has no next
            // one. For example, with 5 segments and ordinal 4, only the previous segment is
            // linked.
            if (documentOrdinal > 0) {
                final XliffSegment previousSegment = document.getSegment(documentOrdinal - 1);
                if (withoutCrc) {
                    if (segment.getParagraph().getId().equals(previousSegment.getParagraph().getId())) {
                        segment.setPreviousSegment(previousSegment);
                    }
                } else {
                    segment.setPreviousSegment(previousSegment);
                }
            }
            if (documentOrdinal < (document.getTotalSegmentCount() - 1)) {
                final XliffSegment nextSegment = document.getSegment(documentOrdinal + 1);
                if (withoutCrc) {
                    if (segment.getParagraph().getId().equals(nextSegment.getParagraph().getId())) {
                        segment.setNextSegment(nextSegment);
                    }
                } else {
                    segment.setNextSegment(nextSegment);
                }
            }
        } finally {
            resetDocumentHiddenSegmentsUsage(document, documentUseHiddenSegments);
        }
    }

    /**
     * Deprecated helper for connectToTms. It creates a provider only when the holder has none and
     * stores it in the holder.
     */
    @Deprecated
    private TmRepositoriesProviderHolder checkAndInitializeProvider(
            final TmProjectConfigurationItem tmProjectConfigurationItem) {
        final TmRepositoriesProviderHolder tmRepositoriesProviderHolder = tmProjectConfigurationItem
                .getTmRepositoriesProviderHolder();

        TmRepositoriesProvider repositoriesProvider = tmRepositoriesProviderHolder.getProvider();
        if (repositoriesProvider == null) {
            repositoriesProvider = createTmRepositoriesProvider();
            tmRepositoriesProviderHolder.setProvider(repositoriesProvider);
        }
        return tmRepositoriesProviderHolder;
    }

    /**
     * Shared null check that throws TmServiceException with a fixed message.
     */
    private void checkItem(final TmProjectConfigurationItem tmProjectConfigurationItem) {
        if (tmProjectConfigurationItem == null) {
            throw new TmServiceException("Null tmProjectConfigurationItem!"); //$NON-NLS-1$
        }
    }

    /**
     * Checks the item first and returns its holder. The holder's provider may still be null.
     */
    private TmRepositoriesProviderHolder checkItemAndGetProviderHolder(
            final TmProjectConfigurationItem tmProjectConfigurationItem) {
        checkItem(tmProjectConfigurationItem);
        return tmProjectConfigurationItem.getTmRepositoriesProviderHolder();
    }

    private void checkMlProject(final MlProject mlProject) {
        if (mlProject == null) {
            throw new TmServiceException("Null mlProject"); //$NON-NLS-1$
        }
    }

    /**
     * Used by the monitored operations so that a null monitor is replaced with a no-op
     * DummyProcessMonitor.
     */
    private ProcessMonitor checkMonitor(final ProcessMonitor monitor) {
        ProcessMonitor monitorToUse = monitor;
        if (monitorToUse == null) {
            monitorToUse = new DummyProcessMonitor();
        }
        return monitorToUse;
    }

    private void checkProjectConfigurationItem(final ConfigurationItem item) throws TmServiceException {
        if (item == null) {
            throw new TmServiceException("Null item"); //$NON-NLS-1$
        }
    }

    /**
     * Removes from the provider and the MT item the connections of the two MT ConnectionInfo
     * classes checked below, before new ones are added. Removal goes on after a failure, and the
     * last failure is thrown at the end.
     */
    private void cleanupMt(final TmRepositoriesProvider provider, final MtConfigurationItem mtItem) {
        final Map<String, ConnectionInfo> connectionInfoMap = mtItem.getConnectionInfos();
        TmException error = null;

        for (final ConnectionInfo info : connectionInfoMap.values()) {
            if (info instanceof GoogleTranslateTmConnectionInfo
                    || info instanceof TranslationServiceTmConnectionInfo) {
                LOG.warn("Removing already existing connector: " + info); //$NON-NLS-1$
                try {
                    provider.removeConnector(info);
                    mtItem.removeConnectionInfo(info.getName());
                } catch (final TmException e) {
                    error = e;
                }
            }
        }

        // Only the last TmException is kept, and it is thrown after all matching infos have been
        // tried.
        if (error != null) {
            throw new TmServiceException("Removing already existing connector failed", error); //$NON-NLS-1$
        }

    }

    /**
     * Configuration for the MT-only provider: compare by priority first and sort concordance hits
     * by score.
     */
    private void configureRepositoriesProvider(final TmRepositoriesProvider repositoriesProvider) {
        repositoriesProvider.setCompareByPriorityFirst(true);
        repositoriesProvider.setSortConcordanceByScore(true);
    }

    /**
     * Configuration for tmConnect. Priority-first comparison is set on the TuCompareConfiguration,
     * together with the TU compare attributes from the options.
     */
    private void configureRepositoriesProvider(final TmRepositoriesProvider repositoriesProvider,
            final TmOptionsConfigurationItem tmOptionsItem) {
        repositoriesProvider.setSortConcordanceByScore(true);
        final TuCompareConfiguration tuCompareConfiguration = new TuCompareConfiguration();
        tuCompareConfiguration.setCompareByPriorityFirst(true);
        tuCompareConfiguration.setAttributesConfiguration(tmOptionsItem.getLeverageOptions().getTuCompareAttributes());
        repositoriesProvider.setTuCompareConfiguration(tuCompareConfiguration);
    }

    /**
     * Maps an exception to an action and a user message. More specific TmException subclasses are
     * tested before the general TmException branch, so the order of the branches decides the
     * action.
     */
    private TmServiceErrorInternal convertToErrorHolder(final Exception exception, final String tmId,
            final boolean mt, final String connectionInfoName) {
        // TM errors get a localized prefix in the signature and MT errors get none. The connection
        // name follows after a space when it is not empty.
        final String prefix = mt ? "" : Messages.getString("TmServiceImpl.0"); //$NON-NLS-1$ //$NON-NLS-2$
        final String signature = prefix + ((StringUtils.isNotEmpty(connectionInfoName)) ? " " + connectionInfoName : ""); //$NON-NLS-1$ //$NON-NLS-2$
        TmServiceErrorActionType action;
        String message;
        // For example, a TmTimeoutException becomes CONTINUE with "Timeout: " plus its text, and
        // markInvalidTm and removeInvalidTmFromRepository then leave that TM connected.
        if (exception instanceof TmInvalidIndexException) {
            action = TmServiceErrorActionType.DISCONNECT;
            message = exception.getMessage();
        } else if (exception instanceof TmIoException) {
            // An I/O failure takes its action from its subclass and its message from
            // processTmIoExceptionMessage.
            action = processTmIoException(exception);
            message = processTmIoExceptionMessage(exception, mt, connectionInfoName);
        } else if (exception instanceof TmLockedException) {
            action = TmServiceErrorActionType.DISCONNECT;
            message = ERR_TM_LOCKED;
        } else if (exception instanceof TmNonMatchingLocalesException) {
            action = TmServiceErrorActionType.DISCONNECT;
            message = exception.getMessage();
        } else if (exception instanceof TmOldException) {
            // An old repository format gets its own action, RECREATE_REPOSTORY, instead of a plain
            // disconnect.
            action = TmServiceErrorActionType.RECREATE_REPOSTORY;
            message = exception.getMessage();
        } else if (exception instanceof TmParseException) {
            action = TmServiceErrorActionType.RECONNECT;
            message = exception.getMessage();
        } else if (exception instanceof TmTimeoutException) {
            action = TmServiceErrorActionType.CONTINUE;
            message = ERR_TIMEOUT + exception.getMessage();
        } else if (exception instanceof TmUpdateException) {
            action = TmServiceErrorActionType.CONTINUE;
            message = exception.getMessage();
        } else if (exception instanceof TmLoadRepositoryException) {
            action = TmServiceErrorActionType.DISCONNECT;
            message = exception.getMessage();
        } else if (exception instanceof TmException) {
            action = TmServiceErrorActionType.DISCONNECT;
            message = ERR_GENERAL_TM_ERROR + exception.getMessage();
        } else {
            action = TmServiceErrorActionType.DISCONNECT;
            message = ERR_GENERAL_ERROR + exception.getMessage();
        }
        // MT messages get a hint with the engine name appended. The name comes from tmId, which
        // holds the engine name for MT errors.
        message = mt ? formatMtExceptionMessage(message, tmId) : message;
        return new TmServiceErrorInternal(action, tmId, message, signature);
    }

    /**
     * Null in gives null out. Otherwise Stream.toList returns an unmodifiable list, so callers
     * that need to add entries copy it, as searchInternal does.
     */
    private List<TmServiceErrorHolder> convertToTmServiceErrorHolderList(final List<TmServiceErrorInternal> errors) {
        final List<TmServiceErrorHolder> result;
        if (errors != null) {
            result = errors.stream().map(TmServiceErrorInternal::getTmServiceErrorHolder).toList();
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Registers the local, GL, MT, WFA and HTTP connector providers under a null parent. tmConnect
     * and establishTmConnections both use it.
     */
    private ConnectorProvider createConnectorProvider() {
        final ConnectorProvider cp = new ConnectorProvider(null);
        cp.addConnectorProvider(new SolrConnectorProvider());
        cp.addConnectorProvider(new GLTmConnector.GLTmConnectorProvider());
        cp.addConnectorProvider(new MtTmConnectorProvider());
        cp.addConnectorProvider(new WfaConnectorProvider());
        cp.addConnectorProvider(new HttpConnectorProvider());
        return cp;
    }

    private GlTmConnectionDescriptor createGlTmDescriptorInternal(final String url, final String symbolicName,
            final Locale sourceLocale, final Locale targetLocale, final boolean readOnly, final boolean selected,
            final boolean primary, final boolean encryptConnection, final String cleanupPassword,
            final boolean useObfuscatedUrl) {
        return getTmCreator().createGlTmDescriptor(url, symbolicName, sourceLocale, targetLocale, readOnly, selected,
                primary, encryptConnection, cleanupPassword, useObfuscatedUrl);
    }

    /**
     * Unpacks the HTTP descriptor so that replicateDescriptor can use the same TmCreator call as
     * the public factory method.
     */
    private HttpTmConnectionDescriptor createHttpTmDescriptorInternal(final HttpTmConnectionDescriptor descriptor) {
        final String url = descriptor.getUrl();
        final String symbolicName = descriptor.getSymbolicName();
        final Locale sourceLocale = descriptor.getSourceLocale();
        final Locale targetLocale = descriptor.getTargetLocale();
        final boolean readOnly = descriptor.isReadOnly();
        final boolean selected = descriptor.isSelected();
        final boolean primary = descriptor.isPrimary();
        final String cleanupPassword = descriptor.getCleanupPassword();
        final boolean useObfuscatedUrl = descriptor.isUseObfuscatedUrl();
        return getTmCreator().createHttpTmDescriptor(url, symbolicName, sourceLocale, targetLocale, readOnly, selected,
                primary, cleanupPassword, useObfuscatedUrl);
    }

    private HttpTmConnectionDescriptor createHttpTmDescriptorInternal(final String url, final String symbolicName,
            final Locale sourceLocale, final Locale targetLocale, final boolean readOnly, final boolean selected,
            final boolean primary, final String cleanupPassword, final boolean useObfuscatedUrl) {
        return getTmCreator().createHttpTmDescriptor(url, symbolicName, sourceLocale, targetLocale, readOnly, selected,
                primary, cleanupPassword, useObfuscatedUrl);
    }

    private LocalTmConnectionDescriptor createLocalTmDescriptorInternal(final String tmPath, final String symbolicName,
            final Locale sourceLocale, final Locale targetLocale, final boolean readOnly, final boolean selected,
            final boolean primary) {
        return getTmCreator().createLocalTmDescriptor(tmPath, symbolicName, sourceLocale, targetLocale, readOnly,
                selected, primary);
    }

    /**
     * Deprecated variant that builds its own connector provider with the same five kinds and
     * applies no configuration.
     */
    @SuppressWarnings("deprecation")
    @Deprecated
    private TmRepositoriesProvider createTmRepositoriesProvider() throws TmServiceException {
        final ConnectorProvider cp = new ConnectorProvider(null);
        cp.addConnectorProvider(new SolrConnectorProvider());
        cp.addConnectorProvider(new GLTmConnector.GLTmConnectorProvider());
        cp.addConnectorProvider(new MtTmConnectorProvider());
        cp.addConnectorProvider(new WfaConnectorProvider());
        cp.addConnectorProvider(new HttpConnectorProvider());

        TmRepositoriesProvider provider = null;

        try {
            // The provider starts with an empty connection list; connectors are added later by the
            // callers.
            provider = getTmRepositoriesProviderFactory().createProvider(cp, Collections.emptyList(),
                    getTmLocaleAcceptanceLevelDescriptor());
            if (LOG.isDebugEnabled()) {
                LOG.debug("TmRepositoriesProvider created"); //$NON-NLS-1$
            }
            return provider;
        } catch (final TmException e) {
            throw new TmServiceException(ERR_UNABLE_TO_CREATE_REPOSITORIES_PROVIDER, e);
        }
    }

    /**
     * Wraps factory failures in TmServiceException, so callers deal with a single exception type.
     */
    private TmRepositoriesProvider createTmRepositoriesProvider(final ConnectorProvider cp)
            throws TmServiceException {
        try {
            final TmRepositoriesProvider provider = getTmRepositoriesProviderFactory().createProvider(cp, Collections.emptyList(),
                    getTmLocaleAcceptanceLevelDescriptor());
            if (LOG.isDebugEnabled()) {
                LOG.debug("TmRepositoriesProvider created"); //$NON-NLS-1$
            }
            return provider;
        } catch (final TmException e) {
            throw new TmServiceException(ERR_UNABLE_TO_CREATE_REPOSITORIES_PROVIDER, e);
        }
    }

    /**
     * Wraps the segment for writing and attaches the cleanup attributes computed for its data
     * type.
     */
    private XliffTmSegment createTmSegment(final XliffSegment segment,
            final TmOptionsConfigurationItem tmOptionsConfigurationItem) {
        final XliffTmSegment tmSegment = new XliffTmSegment(segment);
        final Map<String, String> attributes = new HashMap<String, String>();
        // A missing attribute set is replaced by a default. When the options already hold one,
        // that object itself is changed by the next steps.
        CleanupAttributes cleanupAttributes = tmOptionsConfigurationItem.getCleanupOptions().getCleanupAttributes();
        if (cleanupAttributes == null) {
            cleanupAttributes = new CleanupAttributes();
        }
        // Under the older configuration mode an empty TxlfAttributes is filled in, so the
        // populator has a value to work with.
        if (!tmOptionsConfigurationItem.isNewConfigurationEnabled() && cleanupAttributes.getTxlfAttributes() == null) {
            cleanupAttributes.setTxlfAttributes(new TxlfAttributes());

        }
        final CleanupAttributesPopulator cleanupAttrPopulator = new CleanupAttributesPopulator(cleanupAttributes);
        final String dataType = DatatypeUtils.getDatatype(segment.getParagraph());
        cleanupAttrPopulator.populateAttributes(segment, false, dataType);
        attributes.putAll(cleanupAttrPopulator.getCleanupAttributes());
        tmSegment.setAttributeMap(attributes);
        // For this data type both neighbour checksums become MINUS_1, whatever neighbours were
        // linked earlier.
        if (UNIQUES_FILE_DATA_TYPE.equals(dataType)) {
            tmSegment.setNextMd5Checksum(MINUS_1);
            tmSegment.setPreviousMd5Checksum(MINUS_1);
        }

        return tmSegment;
    }

    private WfaTmConnectionDescriptor createWfaTmDescriptorInternal(final String url, final String symbolicName,
            final Locale sourceLocale, final Locale targetLocale, final boolean readOnly, final boolean selected,
            final boolean primary) {
        return getTmCreator().createWfaTmDescriptor(url, symbolicName, sourceLocale, targetLocale, readOnly, selected, primary);
    }

    /**
     * Under debug, logs the header followed by the names, each with a tab after it, for example
     * "Connected:tm1\ttm2\t". A listing failure is logged as an error.
     */
    private void debugConnectionInfos(final String messageHeader,
            final TmRepositoriesProvider repositoriesProvider) {
        if (LOG.isDebugEnabled()) {
            final StringBuilder builder = new StringBuilder();
            builder.append(messageHeader);
            try {
                for (final ConnectionInfo info : repositoriesProvider.getConnectionInfos()) {
                    builder.append(info.getName());
                    builder.append(TAB_DELIMITER);
                }
                LOG.debug(builder.toString());
            } catch (final TmException e) {
                LOG.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Deprecated rebuild. It disconnects the provider, removes its connectors except those of the
     * two MT classes, re-adds the selected TMs and connects.
     */
    @SuppressWarnings("deprecation")
    @Deprecated
    private void establishTmConnections(final TmProjectConfigurationItem item,
            final TmRepositoriesProvider repositoriesProvider, final ProcessMonitor monitor,
            final TmOptionsConfigurationItem tmOptionsItem) throws TmServiceException {
        final TmRepositoriesProviderHolder repositoriesProviderHolder = item.getTmRepositoriesProviderHolder();

        final ConnectorProvider cp = createConnectorProvider();

        Map<String, ConnectionInfo> infoMap = new HashMap<>();

        try {
            // Snapshot taken before the disconnect, so the removal loop works over the old set of
            // connections.
            List<ConnectionInfo> connectionList = repositoriesProvider.getConnectionInfos();
            if (connectionList == null) {
                connectionList = new ArrayList<ConnectionInfo>();
            }

            final Map<String, Exception> failed = new HashMap<>();
            infoMap = getConnectionInfosFromItems(item, failed, tmOptionsItem);

            final List<ConnectionInfo> newConnectionInfos = new ArrayList<ConnectionInfo>(infoMap.values());

            debugConnectionInfos("Connected:", repositoriesProvider); //$NON-NLS-1$

            // The provider is disconnected before connectors are removed and added, and it is
            // connected again after the loop.
            repositoriesProvider.disconnect();

            for (final ConnectionInfo info : connectionList) {
                if (!(info instanceof GoogleTranslateTmConnectionInfo)
                        && !(info instanceof TranslationServiceTmConnectionInfo)) {
                    repositoriesProvider.removeConnector(info);
                }
            }

            // One linear sub-monitor per new connection, taken in the same order as the loop
            // below.
            final Iterator<ProcessMonitor> monitorIterator = monitor
                    .createLinearSubMonitorsIterator(newConnectionInfos.size());

            for (final ConnectionInfo connectionInfo : newConnectionInfos) {
                final ProcessMonitor subMonitor = monitorIterator.next();
                subMonitor.started(String.format(Messages.getString("TmServiceImpl.3"), connectionInfo.getName())); //$NON-NLS-1$
                repositoriesProvider.addConnector(connectionInfo);
                subMonitor.finished(String.format(Messages.getString("TmServiceImpl.4"), connectionInfo.getName())); //$NON-NLS-1$
            }

            repositoriesProvider.connect();

            debugConnectionInfos("Reconnected:", repositoriesProvider); //$NON-NLS-1$
        } catch (final TmMultiException e) {
            // Recovery repairs what it can. Descriptors for the remaining exceptions are then
            // marked invalid and removed, the provider is reconnected, and the call fails if
            // anything is left.
            final Map<String, TmException> tmExceptions = e.getExceptions();
            recoverMultiException(tmExceptions, infoMap, repositoriesProviderHolder, cp, true, tmOptionsItem, item,
                    monitor.getSubMonitor(30.0));

            markInvalidDescriptors(tmExceptions, item, tmOptionsItem);

            try {
                repositoriesProvider.reconnect();
            } catch (final TmException e1) {
                LOG.error(e1.getMessage(), e1);
            }

            // Thrown only when at least one exception was not repaired, after the reconnect
            // attempt has already run.
            if (!MapUtils.isEmpty(tmExceptions)) {
                throw new TmServiceException(Messages.getString("TmServiceImpl.6"), e); //$NON-NLS-1$
            }
        } catch (final TmIoException e) {
            LOG.error(e.getMessage(), e);
        } catch (final TmException e) {
            // For any other failure the provider is disconnected before the TmServiceException is
            // thrown.
            repositoriesProvider.disconnect();
            throw new TmServiceException(Messages.getString("TmServiceImpl.7"), e); //$NON-NLS-1$
        } catch (final RuntimeException e) {
            repositoriesProvider.disconnect();
            throw new TmServiceException(Messages.getString("TmServiceImpl.8"), e); //$NON-NLS-1$
        } catch (final Exception e) {
            repositoriesProvider.disconnect();
            throw new TmServiceException(Messages.getString("TmServiceImpl.9"), e); //$NON-NLS-1$
        }
    }

    /**
     * Recursive at most once. The outer call migrates and retries with reattemptConnection false,
     * and the inner call returns an error result instead of migrating again.
     */
    private TmExportImportProcessResult exportInternal(final TmConnector connector, final String exportPath,
            final ETmExportType tmExportType, final ProcessMonitor processMonitor,
            final TmOptionsConfigurationItem tmOptionsItem, final TmConnectionDescriptor connectionDescriptor,
            final boolean reattemptConnection) throws TmServiceException {
        TmExportImportProcessResult tmExportImportProcessResult = null;
        try {
            tmExportImportProcessResult = getExporter().export(getTmConnectorProcessor(), connector, exportPath,
                    tmExportType, processMonitor);
        } catch (final TmFatalVersionException e) {
            if (reattemptConnection) {
                migrateTm(processMonitor, tmOptionsItem, connectionDescriptor);
                tmExportImportProcessResult = exportInternal(connector, exportPath, tmExportType, processMonitor,
                        tmOptionsItem, connectionDescriptor, false);
            } else {
                tmExportImportProcessResult = new TmExportImportProcessResult();
                tmExportImportProcessResult.setError(e);
            }
        }
        return tmExportImportProcessResult;
    }

    /**
     * Looks up the exception by engine name and, if found, adds an MT error holder that uses the
     * name as both id and signature.
     */
    private void extractMtException(final Map<String, TmException> multi, final List<TmServiceErrorInternal> mtErrorList,
            final String mtInfoName) {
        final TmException mtException = multi.get(mtInfoName);
        if (mtException != null) {
            mtErrorList.add(convertToErrorHolder(mtException, mtInfoName, true, mtInfoName));
        }
    }

    /**
     * For each RECONNECT error, removes and re-adds each connection of the provider and probes it
     * with an MT query for the segment. A successful probe marks that error fixed. Fixed errors
     * are removed from tmErrors, and the return value says whether there were any.
     */
    private boolean fixMtTmsThatNeedsToReconnect(final List<TmServiceErrorInternal> tmErrors,
            final TmRepositoriesProviderHolder repositoriesProviderHolder, final XliffSegment segment) {
        final TmRepositoriesProvider tmRepositoriesProvider = repositoriesProviderHolder.getProvider();
        final List<TmServiceErrorInternal> fixedErrors = new ArrayList<>();
        for (final TmServiceErrorInternal errorHolder : tmErrors) {
            if (errorHolder.getAction() == TmServiceErrorActionType.RECONNECT) { // check mt tm connection
                final List<ConnectionInfo> connectionInfos;
                try {
                    connectionInfos = tmRepositoriesProvider.getConnectionInfos();
                } catch (final TmException exception) {
                    throw new TmServiceException("Providing connections from repository failed", exception); //$NON-NLS-1$
                }
                final TmRepositoriesProvider provider = repositoriesProviderHolder.getProvider();
                for (final ConnectionInfo connectionInfo : connectionInfos) {
                    boolean connectorReconnected = reconnectConnector(provider, connectionInfo);
                    if (connectorReconnected) {
                        try {
                            // The probe result is discarded; only whether getMt throws matters.
                            provider.getMt(new TmQuery(segment));
                        } catch (final TmException exception) {
                            LOG.error(exception.getMessage(), exception);
                            connectorReconnected = false;
                        }
                    }
                    if (connectorReconnected) {
                        fixedErrors.add(errorHolder);
                    }
                }
            }
        }
        // Removing the fixed errors changes the caller's list, so markInvalidMt later disables
        // only engines that could not be reconnected.
        tmErrors.removeAll(fixedErrors);
        return !fixedErrors.isEmpty();
    }

    /**
     * Repairs with a countdown. With attemptsLeftParameter 5, five fixer failures in a row lead to
     * a sixth call with 0, which rethrows the last exception. A migration failure instead gives
     * false at once.
     */
    private boolean fixSingleException(final TmException tmException, final ConnectionInfo connectionInfo,
            final TmRepositoriesProviderHolder repositoriesProviderHolder, final ConnectorProvider connectorProvider,
            final boolean connect, final int attemptsLeftParameter, final TmExceptionFixer tmExceptionFixer,
            final TmOptionsConfigurationItem tmOptionsItem, final ProcessMonitor processMonitor,
            final boolean createBackup, final TmConnectionDescriptor tmConnectionDescriptor) throws TmException {
        boolean fixed = false;
        int attemptsLeft = attemptsLeftParameter;
        if (attemptsLeft-- > 0) {
            try {
                final boolean partiallyFixed = tmExceptionFixer.fixSingleException(this, tmException, connectionInfo,
                        tmOptionsItem, processMonitor, createBackup, getTmLocaleAcceptanceLevelDescriptor(),
                        tmConnectionDescriptor);
                // The connector is re-added and the holder refreshed only when connecting is
                // requested and the fixer reports success.
                if (connect && partiallyFixed) {
                    repositoriesProviderHolder.getProvider().addConnector(connectionInfo);
                    updateRepositoriesProviderHolder(repositoriesProviderHolder);
                }
                fixed = partiallyFixed;
            } catch (final TmMigratorServiceException e) {
                LOG.error(e.getMessage(), e);
            } catch (final TmException e) {
                LOG.error(e.getMessage(), e);
                // Backups are requested only on the first attempt; the retries pass false.
                boolean shouldCreateBackup = false;
                fixed = fixSingleException(e, connectionInfo, repositoriesProviderHolder, connectorProvider, connect,
                        attemptsLeft, tmExceptionFixer, tmOptionsItem, processMonitor, shouldCreateBackup,
                        tmConnectionDescriptor);
            }
            return fixed;
        }
        throw tmException;
    }

    /**
     * Joins the cause and a localized hint with an HTML line break. For example, cause X and name
     * N give X, then <br/>, then the first hint, a space, N and the closing hint.
     */
    private String formatMtExceptionMessage(final String cause, final String mtName) {
        final StringBuilder builder = new StringBuilder();
        builder.append(cause);
        builder.append("<br/>"); //$NON-NLS-1$
        builder.append(Messages.getString("TmServiceImpl.26"));
        builder.append(" "); //$NON-NLS-1$
        builder.append(mtName);
        builder.append(Messages.getString("TmServiceImpl.11"));
        return builder.toString();
    }

    private ActivationSynchronizer getActivationSynchronizer() {
        return _activationSynchronizer;
    }

    /**
     * Paired with the synchronized setter, so reads see the latest binding.
     */
    private synchronized AppResourcesService getAppResourcesService() {
        return _appResourcesService;
    }

    private BrandingService getBrandingService() {
        return _brandingService;
    }

    /**
     * Returns null for a null info, so error holders can be built before a ConnectionInfo exists.
     */
    private String getConnectionInfoNameSafely(final ConnectionInfo connectionInfo) {
        return connectionInfo != null ? connectionInfo.getName() : null;
    }

    /**
     * Maps each selected TM id to its stored ConnectionInfo or to a newly converted one.
     * Conversion failures go into failedConnectionInfos under the TM id and are left out of the
     * map. Newly built infos are not stored on the item.
     */
    private Map<String, ConnectionInfo> getConnectionInfosFromItems(final TmProjectConfigurationItem item,
            final Map<String, Exception> failedConnectionInfos, final TmOptionsConfigurationItem tmOptionsItem) {
        final Map<String, ConnectionInfo> connectionInfos = new HashMap<String, ConnectionInfo>();
        for (final String tmId : item.getTmIds()) {
            final TmConnectionDescriptor descriptor = item.getTmConnectionDescriptorById(tmId);
            if (descriptor.isSelected()) {
                try {
                    ConnectionInfo info = item.getConnectionInfo(tmId);
                    if (info == null) {
                        info = getDescriptionConverter().createConnectionInfo(descriptor, tmOptionsItem);
                    }
                    connectionInfos.put(tmId, info);
                } catch (final Exception e) {
                    LOG.error(e.getMessage(), e);
                    failedConnectionInfos.put(tmId, e);
                }
            }
        }
        return connectionInfos;
    }

    private TmServiceDescriptionConverter getDescriptionConverter() {
        return _converter;
    }

    private TmExporter getExporter() {
        return _exporter;
    }

    private TmImporter getImporter() {
        return _importer;
    }

    private synchronized MasterSettingsService getMasterSettingsService() {
        return _masterSettingsService;
    }

    /**
     * Throws instead of returning null, so search and lookup callers get a TmServiceException for
     * a missing provider.
     */
    private TmRepositoriesProvider getRepositoriesProvider(final TmProjectConfigurationItem item)
            throws TmServiceException {
        final TmRepositoriesProvider provider = item.getTmRepositoriesProviderHolder().getProvider();
        if (provider == null) {
            throw new TmServiceException("Unable to get TmRepositoriesProvider"); //$NON-NLS-1$
        }
        return provider;
    }

    /**
     * The loader that every ClassLoaderReplacer block and migrateTmForTmRestrictions switch to.
     */
    private ClassLoader getSolrClassLoader() {
        return SolrConfigurator.class.getClassLoader();
    }

    private TmCreator getTmCreator() {
        return _tmCreator;
    }

    private TmExceptionFixerFactory getTmExceptionFixerFactory() {
        return _tmExceptionFixerFactory;
    }

    private TmRepositoriesProviderFactory getTmRepositoriesProviderFactory() {
        return _tmRepositoriesProviderFactory;
    }

    private synchronized TmRestrictionsService getTmRestrictionsService() {
        return _tmRestrictionsService;
    }

    /**
     * Opens a connector only to count segments and disconnects it in the finally block. Failures
     * give a size of 0.
     */
    private int getTmSizeInternal(final LocalTmConnectionDescriptor descriptor, final ProcessMonitor processMonitor,
            final TmOptionsConfigurationItem tmOptionsItem, final boolean reattemptConnection) {
        getActivationSynchronizer().await();

        int tmSize = 0;
        TmConnector connector = null;
        final TmConnectorProcessor tmConnectorProcessor = getTmConnectorProcessor();
        try {
            connector = createConnector(descriptor, tmOptionsItem);
            tmConnectorProcessor.connect(connector, processMonitor);
            // The count from the processor is cast to int before it is returned.
            tmSize = (int) tmConnectorProcessor.countSegments(connector);
        } catch (final TmFatalVersionException e) {
            if (reattemptConnection) {
                // migrateTmForTmRestrictions logs migration failures instead of throwing, so the
                // retry below runs even when migration failed and then usually yields 0.
                migrateTmForTmRestrictions(descriptor, processMonitor, tmOptionsItem);
                final boolean noReattempt = false;
                tmSize = getTmSizeInternal(descriptor, processMonitor, tmOptionsItem, noReattempt);
            } else {
                LOG.error(e.getMessage(), e);
            }
        } catch (final Exception e) {
            LOG.error(e.getMessage(), e);
        } finally {
            // Disconnects whenever a connector was created, also after a failed connect. The
            // recursive call creates and disconnects its own connector.
            if (connector != null) {
                tmConnectorProcessor.disconnect(connector);
            }
        }

        return tmSize;
    }

    /**
     * Converts the TU update setting from the leverage options into the UpdateOption that the
     * provider expects.
     */
    private UpdateOption getUpdateOption(final TmOptionsConfigurationItem tmOptionsConfigurationItem) {
        final TuUpdateOption tuUpdateOption = tmOptionsConfigurationItem.getLeverageOptions().getTuUpdateOption();
        return tuUpdateOption.getUpdateOption();
    }

    /**
     * Mirrors exportInternal. A version failure migrates once and retries with reattemptImport
     * false; a second failure ends in an error result.
     */
    private TmExportImportProcessResult importTUsInternal(final TmConnector connector, final String importPath,
            final ETmImportType tmImportType, final ETuImportOption tuImportOption, final boolean clearBeforeImport,
            final ProcessMonitor monitor, final TmOptionsConfigurationItem tmOptionsItem,
            final TmConnectionDescriptor descriptor, final boolean reattemptImport) throws TmServiceException {
        TmExportImportProcessResult tmExportImportProcessResult = null;
        try {
            tmExportImportProcessResult = getImporter().importTUs(getTmConnectorProcessor(), connector, importPath,
                    tmImportType, tuImportOption, clearBeforeImport,
                    getTmLocaleAcceptanceLevelDescriptor().getSourceWriteLocaleAcceptance(),
                    getTmLocaleAcceptanceLevelDescriptor().getTargetWriteLocaleAcceptance(), monitor, tmOptionsItem,
                    descriptor);
        } catch (final TmFatalVersionException e) {
            if (reattemptImport) {
                migrateTm(monitor, tmOptionsItem, descriptor);
                tmExportImportProcessResult = importTUsInternal(connector, importPath, tmImportType, tuImportOption,
                        clearBeforeImport, monitor, tmOptionsItem, descriptor, false);
            } else {
                tmExportImportProcessResult = new TmExportImportProcessResult();
                tmExportImportProcessResult.setError(e);
            }
        }
        return tmExportImportProcessResult;
    }

    /**
     * Runs on the thread started by activate. It creates a temporary TM directory, reads the batch
     * search timeout and configures Solr with both. Any failure is logged, and the finally block
     * counts the synchronizer down so that callers waiting in await go on.
     */
    private void initializeSolrConfigurator() {
        try {
            final File tmTempDir = getAppResourcesService().getTempResourcesProvider().createTempTmDir();
            final Integer batchSocketTimeout = getMasterSettingsService()
                    .getConfiguration(SolrConfig.GLOSSARY_BATCH_SEARCH_TIMEOUT_PROPERTY);
            SolrConfigurator.configureSolr(batchSocketTimeout, tmTempDir.getAbsolutePath());
        } catch (final Exception e) {
            LOG.error(e.getMessage(), e);
        } finally {
            getActivationSynchronizer().countDown();
        }
    }

    /**
     * Reads the master setting on each call, so a change takes effect on the next subsegment
     * search.
     */
    private boolean isSubsegmentSearchDisabled() {
        return getMasterSettingsService().getConfiguration(DISABLE_SUBSEGMENT_SEARCH);
    }

    /**
     * Logs the hit count and the elapsed time under debug. start is 0 when debug was off at
     * logStart.
     */
    private void logSegmentSearch(final long start, final List<XliffTmSegment> list) {
        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format("Found %d segments in TM", list.size())); //$NON-NLS-1$
            LOG.debug(String.format("Search took %d ms", (System.currentTimeMillis() - start))); //$NON-NLS-1$
        }
    }

    /**
     * Returns 0 without reading the clock when debug is off. The matching log methods use the
     * value only under debug.
     */
    private long logStart() {
        long start = 0L;
        if (LOG.isDebugEnabled()) {
            start = System.currentTimeMillis();
        }
        return start;
    }

    /**
     * Logs the elapsed time only for a successful update; otherwise it logs that nothing was
     * written.
     */
    private void logUpdateSegment(final long start, final boolean updated) {
        if (LOG.isDebugEnabled()) {
            if (updated) {
                LOG.debug("TM(s) updated in {}ms", (System.currentTimeMillis() - start)); //$NON-NLS-1$
            } else {
                LOG.debug("Segment not updated"); //$NON-NLS-1$
            }
        }
    }

    /**
     * Matches descriptors by symbolic name, removes the connector rebuilt from each match, then
     * marks it invalid and deselected with the message. Each descriptor sharing that name is
     * affected.
     */
    @Deprecated
    private void markInvalidDescriptor(final TmProjectConfigurationItem item, final String tmName,
            final String errorMessage, final TmOptionsConfigurationItem tmOptionsItem) {
        final TmRepositoriesProvider provider = item.getTmRepositoriesProviderHolder().getProvider();
        for (final String key : item.getTmIds()) {
            final TmConnectionDescriptor descriptor = item.getTmConnectionDescriptorById(key);
            final String symbolicName = descriptor.getSymbolicName();
            if (tmName.equals(symbolicName)) {
                // The rebuilt info gets the descriptor's name and locales, so it describes the
                // same connection that was added.
                final ConnectionInfo connectionInfo = getTmCreator().getTmConnectionInfo(descriptor, tmOptionsItem);
                connectionInfo.setName(symbolicName);
                connectionInfo.setSource(descriptor.getSourceLocale());
                connectionInfo.setTarget(descriptor.getTargetLocale());
                try {
                    provider.removeConnector(connectionInfo);
                } catch (final TmException e) {
                    throw new TmServiceException("Removing invalid connector failed", e); //$NON-NLS-1$
                }
                descriptor.setValid(false);
                descriptor.setSelected(false);
                descriptor.setErrorMessage(errorMessage);
            }
        }
    }

    /**
     * Uses each exception key as a TM name. Locale mismatches get their own localized message and
     * other exceptions a general one.
     */
    @Deprecated
    private void markInvalidDescriptors(final Map<String, TmException> tmExceptions,
            final TmProjectConfigurationItem item, final TmOptionsConfigurationItem tmOptions) {
        for (final Map.Entry<String, TmException> tmExceptionEntry : tmExceptions.entrySet()) {
            final TmException tmException = tmExceptionEntry.getValue();
            String errorMessage = null;
            if (tmException instanceof TmNonMatchingLocalesException) {
                errorMessage = Messages.getString("TmServiceImpl.12"); //$NON-NLS-1$
            } else {
                errorMessage = Messages.getString("TmServiceImpl.13"); //$NON-NLS-1$
            }

            markInvalidDescriptor(item, tmExceptionEntry.getKey(), errorMessage, tmOptions);
        }
    }

    /**
     * For each non-CONTINUE error, switches off the engine's enabled and primary flags and drops
     * its stored info. The custom engine has no flag branch, so only its info is removed.
     */
    private void markInvalidMt(final List<TmServiceErrorInternal> mtErrorList, final MtConfigurationItem mtItem) {
        for (final TmServiceErrorInternal mtError : mtErrorList) {
            if (mtError.getAction() != TmServiceErrorActionType.CONTINUE) {
                if (mtError.getTmId().equals(MtConfigurationItem.GOOGLE_CONNECTION_INFO_NAME)) {
                    mtItem.setEnabledGoogle(false);
                    mtItem.setGooglePrimary(false);
                } else if (mtError.getTmId().equals(MtConfigurationItem.MICROSOFT_CONNECTION_INFO_NAME)) {
                    mtItem.setEnabledMicrosoft(false);
                    mtItem.setMicrosoftPrimary(false);
                } else if (mtError.getTmId().equals(MtConfigurationItem.WORLDLINGO_CONNECTION_INFO_NAME)) {
                    mtItem.setEnabledWorldLingo(false);
                    mtItem.setWorldLingoPrimary(false);
                } else if (mtError.getTmId().equals(MtConfigurationItem.DEEPL_CONNECTION_INFO_NAME)) {
                    mtItem.setEnabledDeepL(false);
                    mtItem.setDeepLPrimary(false);
                } else if (mtError.getTmId().equals(MtConfigurationItem.SYSTRAN_CONNECTION_INFO_NAME)) {
                    mtItem.setEnabledSystran(false);
                    mtItem.setSystranPrimary(false);
                }

                mtItem.removeConnectionInfo(mtError.getTmId());
            }
        }
    }

    /**
     * Non-CONTINUE errors mark the descriptor invalid with the message and drop its
     * ConnectionInfo. The descriptor keeps its selected flag.
     */
    private void markInvalidTm(final List<TmServiceErrorInternal> tmErrors,
            final TmProjectConfigurationItem tmItem) {
        for (final TmServiceErrorInternal errorHolder : tmErrors) {
            if (errorHolder.getAction() != TmServiceErrorActionType.CONTINUE) { // mark invalid tms in descriptors
                final String tmId = errorHolder.getTmId();
                final TmConnectionDescriptor tmDescriptor = tmItem.getTmConnectionDescriptorById(tmId);
                tmDescriptor.setValid(false);
                tmDescriptor.setErrorMessage(errorHolder.getErrorMessage());
                tmItem.removeConnectionInfo(tmId);
            }
        }
    }

    /**
     * Migrates through the migrator service and turns either kind of failure into a
     * TmServiceException with UNABLE_TO_CONNECT_TO_TM.
     */
    private void migrateTm(final ProcessMonitor processMonitor, final TmOptionsConfigurationItem tmOptionsItem,
            final TmConnectionDescriptor descriptor) {
        try {
            getTmMigratorService().migrateTm(getTmConnectorProcessor(), getTmLocaleAcceptanceLevelDescriptor(),
                    descriptor, processMonitor, getBrandingService().getUserAgentInfo(), tmOptionsItem);
        } catch (TmException | TmMigratorServiceException e) {
            throw new TmServiceException(UNABLE_TO_CONNECT_TO_TM, e, true);
        }
    }

    /**
     * Switches the context class loader itself, because getTmSize reaches this method outside any
     * ClassLoaderReplacer. Failures are only logged, and the old loader is restored in the finally
     * block.
     */
    private void migrateTmForTmRestrictions(final LocalTmConnectionDescriptor descriptor,
            final ProcessMonitor processMonitor, final TmOptionsConfigurationItem tmOptionsItem) {
        ClassLoader oldCl = null;
        try {
            oldCl = Thread.currentThread().getContextClassLoader();
            Thread.currentThread().setContextClassLoader(SolrConfigurator.class.getClassLoader());
            getTmMigratorService().migrateTm(getTmConnectorProcessor(), getTmLocaleAcceptanceLevelDescriptor(),
                    descriptor, processMonitor, getBrandingService().getUserAgentInfo(), tmOptionsItem);
        } catch (final TmException ex) {
            LOG.error(ex.getMessage(), ex);
        } finally {
            if (oldCl != null) {
                Thread.currentThread().setContextClassLoader(oldCl);
            }
        }
    }

    /**
     * Recursive at most once. After a version failure it migrates and retries with
     * reattemptConnection false; a second failure throws TmServiceException.
     */
    private TmConnectionDescriptor openDescriptorInternal(final TmConnectionDescriptor descriptor,
            final boolean connectInd, final ProcessMonitor monitor, final TmOptionsConfigurationItem tmOptionsItem,
            final boolean reattemptConnection) throws TmServiceException {
        TmConnectionDescriptor tmConnectionDescriptor = null;
        try {
            tmConnectionDescriptor = getTmCreator().openTmDescriptor(descriptor, connectInd, getTmConnectorProcessor(),
                    monitor, tmOptionsItem);
        } catch (final TmFatalVersionException e) {
            if (reattemptConnection) {
                migrateTm(monitor, tmOptionsItem, descriptor);
                tmConnectionDescriptor = openDescriptorInternal(descriptor, connectInd, monitor, tmOptionsItem, false);
            } else {
                throw new TmServiceException(UNABLE_TO_CONNECT_TO_TM, e);
            }
        }
        return tmConnectionDescriptor;
    }

    /**
     * MT query: the segment's locales, evaluation on, differences calculation on and the fuzzy
     * threshold. Unlike the TM query, it has no result limit and no attribute map.
     */
    private TmQuery prepareMtQuery(final XliffSegment segment, final TmOptionsConfigurationItem tmOptionsItem,
                                   final PenalizerConfigurationItem penalizerConfigurationItem) {
        final TmQuery tmQuery = new TmQuery(segment);
        tmQuery.setSourceAcceptLocale(segment.getSourceLocale());
        tmQuery.setTargetAcceptLocale(segment.getTargetLocale());
        tmQuery.setEvaluation(true);
        tmQuery.setDifferencesCalculation(true);
        final int fuzzy = tmOptionsItem.getLeverageOptions().getFuzzyTreshold();
        tmQuery.setFuzzyThreshold(fuzzy);
        final PenalizerConfiguration penalizer = penalizerConfigurationItem.getPenalizerConfiguration();
        tmQuery.setPenalizerConfig(penalizer);

        return tmQuery;
    }

    /**
     * Builds the leverage query: neighbour segments according to the read-CRC options, the
     * locales, the fuzzy threshold, the result limit, the penalizer configuration adjusted by
     * auto-correction settings, and an attribute map from the file name, the project attribute and
     * the leverage attributes.
     */
    private TmQuery prepareTmQuery(final TmSegmentConfiguration tmSegmentConfiguration, final MlProject mlProject)
            throws TmServiceException {
        final XliffSegment segment = tmSegmentConfiguration.getSegment();
        final Bilingment bilingment = tmSegmentConfiguration.getDocument();
        final TmOptionsConfigurationItem tmOptionsConfigurationItem = mlProject
                .getProjectConfigurationItem(TmOptionsConfigurationItem.class);

        if (tmOptionsConfigurationItem == null) {
            throw new TmServiceException("Null tmOptionsItem!"); //$NON-NLS-1$
        }

        final boolean readCRCsEnabled = tmOptionsConfigurationItem.getLeverageOptions().isReadCRCs();
        final List<String> readCRCsExceptions = tmOptionsConfigurationItem.getLeverageOptions().getReadCRCsExceptions();
        // Links or clears the segment's neighbours according to the read-CRC options before the
        // query wraps the segment.
        setSurroundingSegments(bilingment, segment, tmSegmentConfiguration.getDocOrdinal(), readCRCsEnabled,
                readCRCsExceptions);

        final TmQuery tmQuery = new TmQuery(segment);
        tmQuery.setSourceAcceptLocale(segment.getSourceLocale());
        tmQuery.setTargetAcceptLocale(segment.getTargetLocale());
        tmQuery.setEvaluation(true);
        // Differences calculation is off for TM search; prepareMtQuery turns it on.
        tmQuery.setDifferencesCalculation(false);
        tmQuery.setDocumentDatatype(bilingment.getDatatype());

        final int fuzzy = tmOptionsConfigurationItem.getLeverageOptions().getFuzzyTreshold();
        tmQuery.setFuzzyThreshold(fuzzy);
        tmQuery.setMaxResults(tmOptionsConfigurationItem.getLeverageOptions().getMaxResultSize());

        final PenalizerConfigurationItem penalizerConfigurationItem = mlProject
                .getProjectConfigurationItem(PenalizerConfigurationItem.class);
        final PenalizerConfiguration penalizer = penalizerConfigurationItem.getPenalizerConfiguration();
        final AutoCorrectorConfigurationItem autoCorrectorItem = mlProject
                .getProjectConfigurationItem(AutoCorrectorConfigurationItem.class);
        // Auto-correction settings are applied to the penalizer configuration before it is
        // attached to the query.
        autoCorrectorItem.configureAutocorrectionOptions(penalizer);
        tmQuery.setPenalizerConfig(penalizer);

        final Map<String, String> attributes = new HashMap<String, String>();
        // Only the file name part of the original path is kept; for example "docs/a/file.docx"
        // gives "file.docx".
        final String originalSourceFileName = FilenameUtils.getName(segment.getParagraph().getDocument().getOriginalFile());
        attributes.put(PenalizerAttributes.SPECIAL_ATTRIBUTE_FILENAME.attribute(), originalSourceFileName);
        if (penalizerConfigurationItem.isPenalizableAttributesPenalizationEnabled()) {
            attributes.put(PenalizerAttributes.SPECIAL_ATTRIBUTE_PROJECT.attribute(),
                    penalizerConfigurationItem.getPenalizableProjectAttributeValue());
        }

       // Older golden-attribute path. Each non-empty spec name gets the segment's user attribute
       // value, which may be null when the paragraph lacks that attribute.
       if (DevelopmentFeatureSwitch.OLD_GOLDEN_ATTRIUBTES_LEVERAGE) {
           final Map<String, String> userAttributes = segment.getParagraph().getUserAttributes();
           final boolean goldenAttPenalizationEnabled = penalizerConfigurationItem.isGoldenAttributesPenalizationEnabled();
           final PenalizerGoldenAttributeConfiguration goldenAttributesConfig = penalizerConfigurationItem
                   .getGoldenAttributesConfiguration();
           if (goldenAttPenalizationEnabled && (goldenAttributesConfig != null)
                   && (goldenAttributesConfig.getSpecs() != null) && (userAttributes != null)
                   && !userAttributes.isEmpty()) {
               for (final PenalizerAttributeConfiguration.PenalizerAttributeSpec goldenAttributeSpec : goldenAttributesConfig.getSpecs()) {
                   final String goldenAttributeSpecName = goldenAttributeSpec.getName();
                   final String segmentAttribute = userAttributes.get(goldenAttributeSpecName);
                   if (StringUtils.isNotEmpty(goldenAttributeSpecName)) {
                       attributes.put(goldenAttributeSpecName, segmentAttribute);
                   }
               }
           }
       }

        // Same default handling as createTmSegment. The file name is then set on the attribute
        // object taken from the options.
        LeverageAttributes leverageAttributes = tmOptionsConfigurationItem.getLeverageOptions().getLeverageAttributes();
        if (leverageAttributes == null) {
            leverageAttributes = new LeverageAttributes();
        }
        if (!tmOptionsConfigurationItem.isNewConfigurationEnabled() && leverageAttributes.getTxlfAttributes() == null) {
            leverageAttributes.setTxlfAttributes(new TxlfAttributes());

        }
        leverageAttributes.setFilename(originalSourceFileName);

        final LeverageAttributesPopulator leverageAttrPopulator = new LeverageAttributesPopulator(leverageAttributes);
        leverageAttrPopulator.populateAttributes(segment, DatatypeUtils.getDatatype(segment.getParagraph()));
        // Leverage query attributes are put after the file-name and project entries and replace
        // them where the keys are equal.
        attributes.putAll(leverageAttrPopulator.getQueryAttributes());
        tmQuery.setAttributeMap(attributes);
        tmQuery.setPenalizationAttributeMap(leverageAttrPopulator.getPenalizationAttributes());
        tmQuery.setClientPrioritizationAttributes(leverageAttrPopulator.getClientPrioritizationAttributes());
        return tmQuery;
    }

    /**
     * Order: try reconnecting, then disable the engines that still fail, remove their connectors
     * and refresh the holder. An empty list does nothing and returns false.
     */
    private boolean processInvalidMts(final TmProjectConfigurationItem tmItem, final MtConfigurationItem mtItem,
            final List<TmServiceErrorInternal> mtErrorsList, final XliffSegment segment) { // fix mt connection when possible
        boolean someMtConnectionFixed = false;
        if (!mtErrorsList.isEmpty()) {
            final TmRepositoriesProviderHolder tmRepositoriesProviderHolder = tmItem.getTmRepositoriesProviderHolder();
            someMtConnectionFixed = fixMtTmsThatNeedsToReconnect(mtErrorsList, tmRepositoriesProviderHolder, segment);
            markInvalidMt(mtErrorsList, mtItem);
            removeInvalidMtFromRepository(tmRepositoriesProviderHolder, mtErrorsList);
            updateRepositoriesProviderHolder(tmRepositoriesProviderHolder);
        }

        return someMtConnectionFixed;
    }

    /**
     * Marks invalid TMs, removes their connectors and refreshes the holder; CONTINUE errors are
     * left alone by both steps.
     */
    private void processInvalidTms(final TmProjectConfigurationItem tmItem,
            final Map<String, ConnectionInfo> infoMap, final List<TmServiceErrorInternal> tmErrorsList) {
        if (!tmErrorsList.isEmpty()) {
            final TmRepositoriesProviderHolder tmRepositoriesProviderHolder = tmItem.getTmRepositoriesProviderHolder();
            markInvalidTm(tmErrorsList, tmItem);
            removeInvalidTmFromRepository(tmErrorsList, tmRepositoriesProviderHolder.getProvider(), infoMap);
            updateRepositoriesProviderHolder(tmRepositoriesProviderHolder);
        }
    }

    /**
     * Network faults, remote server faults and unknown I/O kinds map to RECONNECT. Missing server
     * and authentication or authorization failures map to DISCONNECT.
     */
    private TmServiceErrorActionType processTmIoException(final Exception exception) {
        TmServiceErrorActionType action = null;
        if (exception instanceof TmNetworkException) {
            action = TmServiceErrorActionType.RECONNECT;
        } else if (exception instanceof TmRemoteServerException) {
            action = TmServiceErrorActionType.RECONNECT;
        } else if (exception instanceof TmServerNotFoundIoException) {
            action = TmServiceErrorActionType.DISCONNECT;
        } else if (exception instanceof TmUnauthorizedIoException) {
            action = TmServiceErrorActionType.DISCONNECT;
        } else if (exception instanceof TmUnauthenticatedIoException) {
            action = TmServiceErrorActionType.DISCONNECT;
        } else {
            action = TmServiceErrorActionType.RECONNECT;
        }
        return action;
    }

    /**
     * For an MT remote server error the message names the engine instead of repeating the
     * exception text. For example, name N gives "IO error occured: Unable to connect to N!".
     */
    private String processTmIoExceptionMessage(final Exception exception, final boolean mt,
            final String connectionInfoName) {
        String message = ERR_IO_ERROR;
        if (mt && (exception instanceof TmRemoteServerException)) {
            message += String.format(UNABLE_TO_CONNECT_TO_MT_VIEWABLE, connectionInfoName);
        } else {
            message += exception.getMessage();
        }
        return message;
    }

    /**
     * The premium-edition flag decides which converter method builds this engine's connection.
     */
    private ConnectionInfo provideGoogleConnectionInfo(final MtConfigurationItem mtItem, final Locale sourceLanguage,
            final Locale targetLanguage) {
        final ConnectionInfo connectionInfo;
        if (mtItem.isEnabledGooglePremiumEdition()) {
            connectionInfo = getDescriptionConverter().createMtGooglePremiumConnectionInfo(sourceLanguage,
                    targetLanguage, mtItem);
        } else {
            connectionInfo = getDescriptionConverter().createMtGoogleConnectionInfo(sourceLanguage, targetLanguage,
                    mtItem);
        }
        return connectionInfo;
    }

    /**
     * Lists the enabled engines, putting a primary engine in front with addFirst and appending the
     * others. Since addFirst runs in code order, when several engines are primary the
     * later-checked one ends up first: first primary, second not and third primary give [third,
     * first, second].
     */
    private List<ConnectionInfo> provideMtConnectionInfos(final MtConfigurationItem mtItem,
            final Locale sourceLocale, final Locale targetLocale) {
        final LinkedList<ConnectionInfo> connectionInfos = new LinkedList<>();

        if (mtItem.isEnabledGoogle()) {
            final ConnectionInfo googleConnectionInfo = provideGoogleConnectionInfo(mtItem, sourceLocale,
                    targetLocale);
            if (mtItem.isGooglePrimary()) {
                connectionInfos.addFirst(googleConnectionInfo);
            } else {
                connectionInfos.add(googleConnectionInfo);
            }
        }
        if (mtItem.isEnabledMicrosoft()) {
        	ConnectionInfo microsoftConnectionInfo = getDescriptionConverter().createMtMicrosoftConnectionInfo(sourceLocale, targetLocale, mtItem);
        	if (mtItem.isMicrosoftPrimary()) {
                connectionInfos.addFirst(microsoftConnectionInfo);
            } else {
                connectionInfos.add(microsoftConnectionInfo);
            }
        }
        if (mtItem.isEnabledWorldLingo()) {
        	ConnectionInfo worlLingoConnectionInfo = getDescriptionConverter().createMtWordLingoConnectionInfo(sourceLocale, targetLocale, mtItem);
            if (mtItem.isWorldLingoPrimary()) {
                connectionInfos.addFirst(worlLingoConnectionInfo);
            } else {
                connectionInfos.add(worlLingoConnectionInfo);
            }
        }
        if (mtItem.isEnabledDeepL()) {
        	ConnectionInfo deepLConnectionInfo = getDescriptionConverter().createMtDeepLConnectionInfo(sourceLocale, targetLocale, mtItem);
            if (mtItem.isDeepLPrimary()) {
                connectionInfos.addFirst(deepLConnectionInfo);
            } else {
                connectionInfos.add(deepLConnectionInfo);
            }
        }
        if (mtItem.isEnabledSystran()) {
        	ConnectionInfo systranConnectionInfo = getDescriptionConverter().createMtSystranConnectionInfo(sourceLocale, targetLocale, mtItem);
            if (mtItem.isSystranPrimary()) {
                connectionInfos.addFirst(systranConnectionInfo);
            } else {
                connectionInfos.add(systranConnectionInfo);
            }
        }
        if (mtItem.isEnabledCustom()) {
            try {
                ConnectionInfo customMtConnection = getDescriptionConverter().createMtCustomConnectionInfo(sourceLocale,
                        targetLocale, mtItem);
                if (mtItem.isCustomPrimary()) {
                    connectionInfos.addFirst(customMtConnection);
                } else {
                    connectionInfos.add(customMtConnection);
                }
            } catch (TmURIParseException | UnsupportedEncodingException | LocaleException e) {
                LOG.error(String.format(BAD_CUSTOM_MT_URL, mtItem.getCustomMtUrl()));
            }
        }

        return connectionInfos;
    }

    /**
     * Checks the engine names in a fixed order, so the errors come out in that order whatever
     * order the exception map has.
     */
    private List<TmServiceErrorInternal> provideMtErrors(final Map<String, TmException> multi) {
        final List<TmServiceErrorInternal> mtErrorList = new ArrayList<>();
        extractMtException(multi, mtErrorList, MtConfigurationItem.GOOGLE_CONNECTION_INFO_NAME);
        extractMtException(multi, mtErrorList, MtConfigurationItem.MICROSOFT_CONNECTION_INFO_NAME);
        extractMtException(multi, mtErrorList, MtConfigurationItem.WORLDLINGO_CONNECTION_INFO_NAME);
        extractMtException(multi, mtErrorList, MtConfigurationItem.DEEPL_CONNECTION_INFO_NAME);
        extractMtException(multi, mtErrorList, MtConfigurationItem.SYSTRAN_CONNECTION_INFO_NAME);
        extractMtException(multi, mtErrorList, MtConfigurationItem.CUSTOM_CONNECTION_INFO_NAME);

        return mtErrorList;
    }

    /**
     * The name is looked up in the info map, which usually holds no entry for a failed id, so the
     * signature then carries only the prefix.
     */
    private List<TmServiceErrorInternal> provideTmErrors(final Map<String, Exception> failures,
            final Map<String, ConnectionInfo> connectionInfoMap) {
        final List<TmServiceErrorInternal> errorList = new ArrayList<TmServiceErrorInternal>();
        for (final Map.Entry<String, Exception> entry : failures.entrySet()) {
            final Exception e = entry.getValue();
            final String tmId = entry.getKey();
            final TmServiceErrorInternal errorHolder = convertToErrorHolder(e, tmId, false,
                    getConnectionInfoNameSafely(connectionInfoMap.get(tmId)));
            errorList.add(errorHolder);
        }

        return errorList;
    }

    /**
     * Matches multi-exception entries through ConnectionInfo.toString() of each TM info. Exception
     * keys that match no TM info are not reported here.
     */
    private List<TmServiceErrorInternal> provideTmErrors(final Map<String, TmException> multi,
            final Map<String, ConnectionInfo> infoMap, final Map<String, Exception> failures) {
        final List<TmServiceErrorInternal> tmErrorList = new ArrayList<TmServiceErrorInternal>();

        for (final Map.Entry<String, ConnectionInfo> entry : infoMap.entrySet()) {
            final ConnectionInfo connectionInfo = entry.getValue();

            final String tmId = entry.getKey();
            final TmException tmException = multi.get(connectionInfo.toString());

            if (tmException != null) { // skip mt errors
                tmErrorList.add(convertToErrorHolder(tmException, tmId, false, connectionInfo.getName()));
            }
        }

        tmErrorList.addAll(provideTmErrors(failures, infoMap));
        return tmErrorList;
    }

    /**
     * Collects the distinct ids of RECONNECT errors; for example, [a RECONNECT, b DISCONNECT, a
     * RECONNECT] gives {a}.
     */
    private Set<String> provideTmIdsForReconnect(final List<TmServiceErrorInternal> tmErrorsList) {
        final Set<String> tmIds = new HashSet<>();
        if (CollectionUtils.isNotEmpty(tmErrorsList)) {
            tmErrorsList.forEach(error -> {
                final String tmId = Objects.equals(error.getAction(), TmServiceErrorActionType.RECONNECT)
                        ? error.getTmId()
                        : null;
                CollectionUtils.addIgnoreNull(tmIds, tmId);
            });
        }

        return tmIds;
    }

    /**
     * Removes and re-adds the connector. It returns false on failure, and if the add fails the
     * connector stays removed.
     */
    private boolean reconnectConnector(final TmRepositoriesProvider repositoriesProvider,
            final ConnectionInfo connectionInfo) {
        boolean reconnected = false;
        try {
            repositoriesProvider.removeConnector(connectionInfo);
            repositoriesProvider.addConnector(connectionInfo);
            reconnected = true;
        } catch (final TmException e) {
            LOG.error("Error during update of connection to repositories provider", e); //$NON-NLS-1$
        }
        return reconnected;
    }

    /**
     * For each info whose toString key has an exception, a new fixer tries up to
     * EXCEPTION_RECOVERY_ATTEMPTS times. Repaired keys are removed from tmExceptionsMap and
     * unrepairable ones get the last exception, so callers read what remains.
     */
    private void recoverMultiException(final Map<String, TmException> tmExceptionsMap,
            final Map<String, ConnectionInfo> infoMap, final TmRepositoriesProviderHolder repositoriesProviderHolder,
            final ConnectorProvider connectorProvider, final boolean connect,
            final TmOptionsConfigurationItem tmOptionsItem, final TmProjectConfigurationItem tmItem,
            final ProcessMonitor processMonitor) {
        final Iterator<Map.Entry<String, ConnectionInfo>> infoIterator = infoMap.entrySet().iterator();
        // One unit per exception, completed once for each connection that matches one.
        processMonitor.setRemainingUnits(tmExceptionsMap.size());
        while (infoIterator.hasNext()) {
            final Map.Entry<String, ConnectionInfo> entry = infoIterator.next();
            final ConnectionInfo connectionInfo = entry.getValue();
            final String connectionInfoKey = connectionInfo.toString();
            final TmException tmException = tmExceptionsMap.get(connectionInfoKey);

            if (tmException != null) {
                processMonitor.doneUnits(1, Messages.getString("TmServiceImpl.27") + tmException.getLocalizedMessage());

                final TmExceptionFixer tmExceptionFixer = getTmExceptionFixerFactory().createFixer();
                try {
                    final boolean createBackup = true;
                    final String tmId = entry.getKey();
                    final TmConnectionDescriptor descriptor = tmItem.getTmConnectionDescriptorById(tmId);
                    final boolean fixed = fixSingleException(tmException, connectionInfo, repositoriesProviderHolder,
                            connectorProvider, connect, EXCEPTION_RECOVERY_ATTEMPTS, tmExceptionFixer, tmOptionsItem,
                            processMonitor, createBackup, descriptor);
                    if (fixed) {
                        tmExceptionsMap.remove(connectionInfoKey);
                    }
                } catch (final TmException e) {
                    LOG.error(e.getMessage(), e);
                    tmExceptionsMap.put(connectionInfoKey, e);
                }
            }
        }
    }

    /**
     * Stores each non-null info whose id still has a descriptor, replacing what the item held
     * before.
     */
    private void refreshTmConnectionInfos(final TmProjectConfigurationItem tmItem,
            final Map<String, ConnectionInfo> selectedTmsConnectionInfo) {
        for (final Map.Entry<String, ConnectionInfo> tm : selectedTmsConnectionInfo.entrySet()) {
            final String tmId = tm.getKey();
            final ConnectionInfo connectionInfo = tm.getValue();
            if ((connectionInfo != null) && (tmItem.getTmConnectionDescriptorById(tmId) != null)) {
                tmItem.addNewConnectionInfo(tmId, connectionInfo);
            }
        }
    }

    /**
     * Only read-write descriptors can be switched to read-only from the server's ServerInfo; a
     * descriptor that is already read-only is not turned back.
     */
    private void refreshTmDescriptors(final TmRepositoriesProvider repositoriesProvider,
            final TmProjectConfigurationItem tmItem, final Map<String, ConnectionInfo> selectedTmsConnectionInfo) {
        for (final TmConnectionDescriptor tmDescriptor : tmItem.getTmConnectionDescriptors()) {
            if (!tmDescriptor.isReadOnly()) {
                final String tmId = tmDescriptor.getTmId();
                final ConnectionInfo connectionInfo = selectedTmsConnectionInfo.get(tmId);
                if (connectionInfo != null) {
                    final ServerInfo serverInfo = repositoriesProvider.getServerInfo(connectionInfo);
                    if (serverInfo != null) {
                        tmDescriptor.setReadOnly(serverInfo.isReadOnly());
                    }
                }
            }
        }
    }

    /**
     * Removes the failed ids from infoMap in place, then refreshes descriptors and stored infos
     * from what is left.
     */
    private void refreshValidTmConnections(final TmProjectConfigurationItem tmItem,
            final TmRepositoriesProvider repositoriesProvider, final Map<String, Exception> failed,
            final Map<String, ConnectionInfo> infoMap, final Map<String, TmException> exceptionMap) {
        final Iterator<String> infoIterator = infoMap.keySet().iterator();

        while (infoIterator.hasNext()) {
            final String tmId = infoIterator.next();

            // skip all connections that failed
            if (exceptionMap.containsKey(tmId) || failed.containsKey(tmId)) {
                infoIterator.remove();
            }
        }

        refreshTmDescriptors(repositoriesProvider, tmItem, infoMap);
        refreshTmConnectionInfos(tmItem, infoMap);
    }

    /**
     * Removes the connector only when the provider knows it. A null info or provider gives false,
     * and a provider failure throws TmServiceException.
     */
    private boolean removeConnector(final ConnectionInfo info, final TmRepositoriesProvider provider) {
        boolean removed = false;
        if ((provider != null) && (info != null)) {
            try {
                final ServerInfo serverInfo = provider.getServerInfo(info);
                if (serverInfo != null) {
                    removed = provider.removeConnector(info);
                }
            } catch (final TmException e) {
                throw new TmServiceException("removing connector failed", e); //$NON-NLS-1$
            }
        }

        return removed;
    }

    /**
     * Reads the connected infos once, then removes each one whose name equals a non-CONTINUE MT
     * error id.
     */
    private void removeInvalidMtFromRepository(final TmRepositoriesProviderHolder repositoryHolder,
            final List<TmServiceErrorInternal> mtErrors) {
        final TmRepositoriesProvider tmRepositoriesProvider = repositoryHolder.getProvider();
        final List<ConnectionInfo> connectionInfos;
        try {
            connectionInfos = tmRepositoriesProvider.getConnectionInfos();
        } catch (final TmException e) {
            throw new TmServiceException("providing connected connections from repository failed", e); //$NON-NLS-1$
        }
        for (final TmServiceErrorInternal mtErrorHolder : mtErrors) {
            if (mtErrorHolder.getAction() != TmServiceErrorActionType.CONTINUE) {
                for (final ConnectionInfo connectionInfo : connectionInfos) {
                    if (connectionInfo.getName().equals(mtErrorHolder.getTmId())) {
                        removeConnector(connectionInfo, tmRepositoriesProvider);
                    }
                }
            }
        }
    }

    /**
     * Finds each non-CONTINUE error's info in infoMap by TM id; removeConnector ignores ids that
     * are missing from the map.
     */
    private void removeInvalidTmFromRepository(final List<TmServiceErrorInternal> tmErrors,
            final TmRepositoriesProvider provider, final Map<String, ConnectionInfo> infoMap) {
        for (final TmServiceErrorInternal errorHolder : tmErrors) {
            if (errorHolder.getAction() != TmServiceErrorActionType.CONTINUE) {
                final ConnectionInfo connectionInfo = infoMap.get(errorHolder.getTmId());
                removeConnector(connectionInfo, provider);
            }
        }
    }

    /**
     * Unlocks in the finally block, so the lock taken in applyPreviousNextSegments is released
     * even if restoring the flag throws.
     */
    private void resetDocumentHiddenSegmentsUsage(final Bilingment document, final boolean documentUseHiddenSegments) {
        try {
            document.setUseHiddenSegments(documentUseHiddenSegments);
        } finally {
            document.unlockDocument();
        }
    }

    /**
     * On TmMultiException, invalid TMs are disabled at once. While attempts remain, failed MT
     * engines are reconnected or disabled, and the search is repeated with one attempt fewer if
     * any engine reconnected. Starting at 5, at most four retries follow, and the call that
     * reaches 0 returns an empty list with errors.
     */
    private TmServiceResult<List<XliffTmSegment>> searchInternal(final TmProjectConfigurationItem tmItem,
            final MlProject mlProject, final TmRepositoriesProviderHolder repositoryHolder, final TmQuery tmQuery,
            final int attemptsLeftParameter) {
        TmServiceResult<List<XliffTmSegment>> result = null;
        final TmRepositoriesProvider tmRepositoriesProvider = repositoryHolder.getProvider();
        try {
            final long start = logStart();
            final List<XliffTmSegment> list = tmRepositoriesProvider.search(tmQuery);
            result = new TmServiceResult<>(list);
            logSegmentSearch(start, list);
        } catch (final TmMultiException e) {
            LOG.error(e.getMessage(), e);
            final Map<String, Exception> invalidConnectionInfos = new HashMap<>();
            final TmOptionsConfigurationItem tmOptionsItem = mlProject
                    .getProjectConfigurationItem(TmOptionsConfigurationItem.class);
            // Rebuilt from the item, so that exception keys can be traced back to TM ids for error
            // reporting.
            final Map<String, ConnectionInfo> connectionInfos = getConnectionInfosFromItems(tmItem,
                    invalidConnectionInfos, tmOptionsItem);
            final Map<String, TmException> multiExceptions = e.getExceptions();
            final List<TmServiceErrorInternal> tmErrorsList = provideTmErrors(multiExceptions, connectionInfos,
                    invalidConnectionInfos);
            final List<TmServiceErrorInternal> mtErrorsList = provideMtErrors(multiExceptions);
            processInvalidTms(tmItem, connectionInfos, tmErrorsList);
            final int attemptsLeft = attemptsLeftParameter - 1;
            if (attemptsLeft > 0) {
                final MtConfigurationItem mtItem = mlProject
                        .getProjectConfigurationItem(MtConfigurationItem.class);
                final boolean someMtConnectionFixed = processInvalidMts(tmItem, mtItem, mtErrorsList, tmQuery.getSegment());
                if (someMtConnectionFixed) {
                    result = searchInternal(tmItem, mlProject, repositoryHolder, tmQuery, attemptsLeft);
                    // The reconnect ids of this round's TM errors are set on the retried result.
                    result.setTmIds(provideTmIdsForReconnect(tmErrorsList));
                } else {
                    final List<TmServiceErrorHolder> tmErrors = new ArrayList<>();
                    tmErrors.addAll(convertToTmServiceErrorHolderList(tmErrorsList));
                    tmErrors.addAll(convertToTmServiceErrorHolderList(mtErrorsList));
                    result = new TmServiceResult<>(new ArrayList<XliffTmSegment>(), tmErrors);
                    result.setTmIds(provideTmIdsForReconnect(tmErrorsList));
                }
            } else {
                LOG.warn("No more attempts left for searchInternal"); //$NON-NLS-1$
                final List<TmServiceErrorHolder> tmErrors = new ArrayList<>();
                tmErrors.addAll(convertToTmServiceErrorHolderList(tmErrorsList));
                tmErrors.addAll(convertToTmServiceErrorHolderList(mtErrorsList));
                result = new TmServiceResult<>(new ArrayList<XliffTmSegment>(), tmErrors);
                result.setGeneralErrorMessage(TM_DISCONNECT_MESSAGE_VIEWABLE);
                result.setTmIds(provideTmIdsForReconnect(tmErrorsList));
            }
        } catch (final TmInterruptedException e) {
            LOG.error(e.getMessage(), e);
        } catch (final TmException e) {
            throw new TmServiceException(Messages.getString("TmServiceImpl.2") + e, e); //$NON-NLS-1$
        } catch (final Exception e) {
            throw new TmServiceException(Messages.getString("TmServiceImpl.5") + e, e); //$NON-NLS-1$
        }
        if (result == null) { // search was interrupted
            result = new TmServiceResult<>(new ArrayList<XliffTmSegment>());
        }

        return result;
    }

    /**
     * Searches the source side with the configured result limit. A TmMultiException disables
     * invalid TMs and returns an empty list with errors; other failures throw.
     */
    private TmServiceResult<List<SubSegmentHit>> searchSubSegmentHitsInternal(final XliffSegment segment,
            final TmProjectConfigurationItem tmItem, final TmOptionsConfigurationItem tmOptionsItem) {
        TmServiceResult<List<SubSegmentHit>> result;
        try {
            final long start = System.currentTimeMillis();
            final TmRepositoriesProvider repository = getRepositoriesProvider(tmItem);
            final SegmentSearchQuery segmentSearchQuery = new SegmentSearchQuery();
            segmentSearchQuery.setSegment(segment);
            segmentSearchQuery.setMaxResults(tmOptionsItem.getLeverageOptions().getMaxResultSize());
            segmentSearchQuery.setLocation(QueryMatchLocation.SOURCE);
            final List<SubSegmentHit> list = repository.subSegmentSearch(segmentSearchQuery);
            result = new TmServiceResult<>(list);

            if (LOG.isDebugEnabled()) {
                LOG.debug(String.format("Found %d (sub)segments in TM", list.size())); //$NON-NLS-1$
                LOG.debug(String.format("Search took %dms", (System.currentTimeMillis() - start))); //$NON-NLS-1$
            }
        } catch (final TmMultiException e) {
            LOG.error(e.getMessage(), e);
            final Map<String, Exception> failedConnInfos = new HashMap<>();
            final Map<String, ConnectionInfo> connectionInfos = getConnectionInfosFromItems(tmItem, failedConnInfos,
                    tmOptionsItem);
            final Map<String, TmException> multiExceptions = e.getExceptions();

            final List<TmServiceErrorInternal> tmErrorList = provideTmErrors(multiExceptions, connectionInfos,
                    failedConnInfos);
            processInvalidTms(tmItem, connectionInfos, tmErrorList);
            result = new TmServiceResult<>(new ArrayList<SubSegmentHit>(),
                    convertToTmServiceErrorHolderList(tmErrorList));
            result.setTmIds(provideTmIdsForReconnect(tmErrorList));
        } catch (final Exception e) {
            throw new TmServiceException("Error during subsegment search: " + e, e); //$NON-NLS-1$
        }

        return result;
    }

    private synchronized void setAppResourcesService(final AppResourcesService appResourcesService) {
        _appResourcesService = appResourcesService;
    }

    private void setBrandingService(final BrandingService brandingService) {
        _brandingService = brandingService;
    }

    private synchronized void setMasterSettingsService(final MasterSettingsService masterSettingsService) {
        _masterSettingsService = masterSettingsService;
    }

    /**
     * Marks each connection except the one excluded by reference as secondary and re-adds it
     * through reconnectConnector. Connections that are not TmConnectionInfo are logged and left
     * unchanged.
     */
    private void setOtherConnectionsAsSecondary(final TmRepositoriesProvider repositoriesProvider,
            final ConnectionInfo excludeConnectionInfo) {
        if (repositoriesProvider != null) {
            final List<ConnectionInfo> connectionInfos;
            try {
                connectionInfos = repositoriesProvider.getConnectionInfos();
            } catch (final TmException e) {
                throw new TmServiceException("Setting connections as secondary failed", e); //$NON-NLS-1$
            }
            if (connectionInfos != null) {
                for (final ConnectionInfo info : connectionInfos) {
                    if (info != excludeConnectionInfo) {
                        if (info instanceof TmConnectionInfo) {
                            final TmConnectionInfo tmInfo = (TmConnectionInfo) info;
                            tmInfo.setSecondary(true);
                            reconnectConnector(repositoriesProvider, tmInfo);
                        } else {
                        	LOG.error("Wrong type of connection info: {}", info); // $NON-NLS-1$
						}
                    }
                }
            }
        } else {
            LOG.error(TM_REPOSITORIES_PROVIDER_NULL);
        }
    }

    /**
     * Clears the primary flag of each descriptor that is not equal to the given one.
     */
    private void setOtherDescriptionsAsSecondary(final TmProjectConfigurationItem item,
            final TmConnectionDescriptor connectionDescriptor) {
        for (final TmConnectionDescriptor descriptor : item.getTmConnectionDescriptors()) {
            if (!descriptor.equals(connectionDescriptor)) {
                descriptor.setPrimary(false);
            }
        }
    }

    /**
     * Rejects an XliffTmSegment. Neighbours are linked only when CRCs are enabled and the data
     * type is not excepted, and cleared otherwise; for example, with exceptions containing D, a
     * segment of type D gets null neighbours.
     */
    private void setSurroundingSegments(final Bilingment document, final XliffSegment segment,
            final int documentOrdinal, final boolean crcsEnabled, final List<String> crcsExceptions)
                    throws TmServiceException {
        if (segment instanceof XliffTmSegment) {
            throw new TmServiceException(EXPECTED_XLIFF_SEGMENT_INSTANCE);
        }
        final String dataType = DatatypeUtils.getDatatype(segment.getParagraph());
        if (crcsEnabled && !crcsExceptions.contains(dataType)) {
            applyPreviousNextSegments(document, segment, documentOrdinal, dataType);
        } else {
            segment.setPreviousSegment(null);
            segment.setNextSegment(null);
        }
    }

    private void setTmConnectorProcessor(final TmConnectorProcessor connectorProcessor) {
        _tmConnectorProcessor = connectorProcessor;
    }

    private void setTmExceptionFixerFactory(final TmExceptionFixerFactory tmExceptionFixerFactory) {
        _tmExceptionFixerFactory = tmExceptionFixerFactory;
    }

    private synchronized void setTmRestrictionsService(final TmRestrictionsService tmRestrictionsService) {
        _tmRestrictionsService = tmRestrictionsService;
    }

    /**
     * Casts newDescriptor to the stored descriptor's kind, so both must be of the same kind. GL
     * and HTTP descriptors keep one of their own URL flags instead of taking it from
     * newDescriptor.
     */
    private void updateConnectionDescriptor(final TmConnectionDescriptor tmConnectionDescriptor,
            final TmConnectionDescriptor newDescriptor) {
        final String url = newDescriptor.getUrl();
        final String symbolicName = newDescriptor.getSymbolicName();
        final Locale sourceLocale = newDescriptor.getSourceLocale();
        final Locale targetLocale = newDescriptor.getTargetLocale();
        final boolean readOnly = newDescriptor.isReadOnly();
        final boolean selected = newDescriptor.isSelected();
        final boolean primary = newDescriptor.isPrimary();
        final boolean valid = newDescriptor.isValid();
        if (tmConnectionDescriptor instanceof GlTmConnectionDescriptor) {
            final GlTmConnectionDescriptor gltmDesc = (GlTmConnectionDescriptor) tmConnectionDescriptor;
            final String cleanupPassword = ((GlTmConnectionDescriptor) newDescriptor).getCleanupPassword();
            final boolean encryptConnection = ((GlTmConnectionDescriptor) newDescriptor).isEncryptConnection();
            gltmDesc.update(url, symbolicName, sourceLocale, targetLocale, readOnly, selected, cleanupPassword,
                    gltmDesc.isUseObfuscatedUrl(), encryptConnection);
        } else if (tmConnectionDescriptor instanceof HttpTmConnectionDescriptor) {
            final HttpTmConnectionDescriptor httpDesc = (HttpTmConnectionDescriptor) tmConnectionDescriptor;
            final String cleanupPassword = ((HttpTmConnectionDescriptor) newDescriptor).getCleanupPassword();
            httpDesc.update(url, symbolicName, sourceLocale, targetLocale, readOnly, selected, cleanupPassword,
                    httpDesc.isUseObfuscatedUrl());
        } else {
            final boolean useObfuscatedUrl = false;
            tmConnectionDescriptor.update(url, symbolicName, sourceLocale, targetLocale, readOnly, selected,
                    useObfuscatedUrl);
        }
        // Validity and primary are set after update, because update takes neither value.
        tmConnectionDescriptor.setValid(valid);
        tmConnectionDescriptor.setPrimary(primary);
    }

    /**
     * Links neighbours according to the write-CRC options, builds the TM segment with cleanup
     * attributes and writes it with the configured update option. A TmMultiException disables
     * invalid TMs and returns FALSE with errors.
     */
    private TmServiceResult<Boolean> updateInternal(final TmSegmentConfiguration tmSegmentConfiguration,
            final TmProjectConfigurationItem tmItem, final TmOptionsConfigurationItem tmOptionsConfigurationItem,
            final XliffSegment segment) {
        TmServiceResult<Boolean> result;
        try {
            final long start = logStart();
            final TmRepositoriesProvider provider = tmItem.getTmRepositoriesProviderHolder().getProvider();
            final UpdateOption updateOption = getUpdateOption(tmOptionsConfigurationItem);
            final Bilingment document = tmSegmentConfiguration.getDocument();
            final int docOrdinal = tmSegmentConfiguration.getDocOrdinal();
            final boolean writeCRCsEnabled = tmOptionsConfigurationItem.getCleanupOptions().isWriteCRCs();
            final List<String> writeCRCsExceptions = tmOptionsConfigurationItem.getCleanupOptions()
                    .getWriteCRCsExceptions();
            setSurroundingSegments(document, segment, docOrdinal, writeCRCsEnabled, writeCRCsExceptions);

            final XliffTmSegment xliffTmSegment = createTmSegment(segment, tmOptionsConfigurationItem);
            final boolean updated = provider.updateSegment(xliffTmSegment, updateOption);
            result = new TmServiceResult<>(updated);

            logUpdateSegment(start, updated);
        } catch (final TmMultiException e) {
            LOG.error(e.getMessage(), e);
            final Map<String, Exception> failedConnInfos = new HashMap<>();
            final Map<String, ConnectionInfo> connectionInfos = getConnectionInfosFromItems(tmItem, failedConnInfos,
                    tmOptionsConfigurationItem);
            final Map<String, TmException> multiExceptions = e.getExceptions();
            final List<TmServiceErrorInternal> tmErrorList = provideTmErrors(multiExceptions, connectionInfos,
                    failedConnInfos);
            processInvalidTms(tmItem, connectionInfos, tmErrorList);

            result = new TmServiceResult<>(Boolean.FALSE, convertToTmServiceErrorHolderList(tmErrorList));
            result.setGeneralErrorMessage(TM_DISCONNECT_MESSAGE_VIEWABLE);
            result.setTmIds(provideTmIdsForReconnect(tmErrorList));
        } catch (final TmException e) {
            throw new TmServiceException(Messages.getString("TmServiceImpl.16") + e, e); //$NON-NLS-1$
        } catch (final Exception e) {
            throw new TmServiceException(Messages.getString("TmServiceImpl.25") + e, e); //$NON-NLS-1$
        }
        return result;
    }

    /**
     * Removes the existing MT connectors of the two listed classes, sets the MT flags and adds
     * each enabled engine. Failures are recorded as MT errors. A BL project without a provider is
     * skipped.
     */
    private void updateMtProvider(final BlProject bl, final MtConfigurationItem mtItem, final boolean mtEnabled,
            final List<TmServiceErrorInternal> mtErrors) {
        final TmProjectConfigurationItem tmItem = bl
                .getProjectConfigurationItem(TmProjectConfigurationItem.class);
        final TmRepositoriesProviderHolder tmRepositoriesProviderHolder = tmItem.getTmRepositoriesProviderHolder();
        final TmRepositoriesProvider provider = tmRepositoriesProviderHolder.getProvider();
        final Locale sourceLanguage = bl.getSourceLanguage();
        final Locale targetLanguage = bl.getTargetLanguage();
        if (provider != null) {
            cleanupMt(provider, mtItem);
            provider.setMtEnabled(mtEnabled);
            provider.setAlwaysPerformMt(mtItem.isAlwaysPerformMt());

            // With MT disabled, the old connectors are still removed, but nothing is added and the
            // holder is not refreshed.
            if (mtEnabled) {
                // obtain connection info list
                final List<ConnectionInfo> infoList = provideMtConnectionInfos(mtItem, sourceLanguage, targetLanguage);

                // Each engine is added on its own, so one failing engine does not keep the later
                // ones out.
                for (final ConnectionInfo info : infoList) {
                    try {
                        provider.addConnector(info);
                        mtItem.addNewConnectionInfo(info.getName(), info);
                    } catch (TmException | RuntimeException e) {
                        LOG.error(e.getMessage(), e);
                        final TmServiceErrorInternal errorHolder = convertToErrorHolder(e, info.getName(), true,
                                info.getName());
                        mtErrors.add(errorHolder);
                    }
                }
                updateRepositoriesProviderHolder(tmRepositoriesProviderHolder);
            }
        } else if (LOG.isDebugEnabled()) {
            LOG.debug("Skipping mt connection since tm repositories provider is not created for target lanugage:{}", //$NON-NLS-1$
                    targetLanguage);
        }
    }

    /**
     * Rebuilds the holder's name-to-engine map from the provider's connections and their
     * ServerInfo, and sets the all-secondary flag. No connections leave the flag false; two
     * secondary TM connections set it true. A connection that is not a TmConnectionInfo does not
     * count as primary. Without a provider the holder is left untouched.
     */
    private void updateRepositoriesProviderHolder(final TmRepositoriesProviderHolder tmRepositoriesProviderHolder) {
        final Map<ConnectionInfo, ServerInfo> currentlyConnectedMap = new HashMap<>();
        final TmRepositoriesProvider provider = tmRepositoriesProviderHolder.getProvider();

        if (provider != null) {

            List<ConnectionInfo> connectedInfos;
            try {
                // A failed listing is logged and treated as empty, which clears the map and sets
                // the flag to false.
                connectedInfos = provider.getConnectionInfos();
            } catch (TmException e) {
                LOG.error(e.getMessage(), e);
                LOG.error("Created name-to-engine map will be empty"); //$NON-NLS-1$
                connectedInfos = Collections.emptyList();
            }

            boolean selectedPrimaryTmExists = connectedInfos.isEmpty();

            for (final ConnectionInfo ci : connectedInfos) {
                final ServerInfo si = provider.getServerInfo(ci);
                currentlyConnectedMap.put(ci, si);

                if ((ci instanceof TmConnectionInfo) && !((TmConnectionInfo) ci).isSecondary()) {
                    selectedPrimaryTmExists = true;
                }
            }
            final Map<String, TranslationEngineInfo> nameToEnginesMap = new TranslationEngineHandler()
                    .createNameToEngineMap(currentlyConnectedMap);
            tmRepositoriesProviderHolder.setNameToEngineMap(nameToEnginesMap);
            tmRepositoriesProviderHolder.setAllConnectedTmsAreSecondary(!selectedPrimaryTmExists);
        }

    }

    /**
     * Starts Solr configuration on a new thread so activation returns at once; public calls wait
     * in await until that thread finishes.
     */
    protected void activate() {
        new Thread(this::initializeSolrConfigurator).start();
    }

    /**
     * Binding hook that stores the branding service, whose user agent is used for connectors and
     * migration.
     */
    protected void addBrandingService(final BrandingService service) {
        setBrandingService(service);
    }

    protected void addMasterSettingsService(final MasterSettingsService service) {
        setMasterSettingsService(service);
    }

    protected void addTmMigratorService(final TmMigratorService service) {
        setTmMigratorService(service);
    }

    protected void addTmRestrictionsService(final TmRestrictionsService service) {
        setTmRestrictionsService(service);
    }

    /**
     * Unbind hooks like this one clear a service only when it equals the bound instance, so
     * removing a stale service does not drop the current one.
     */
    protected void removeBrandingService(final BrandingService service) {
        if (service.equals(getBrandingService())) {
            setBrandingService(null);
        }
    }

    protected void removeMasterSettingsService(final MasterSettingsService service) {
        if (service.equals(getMasterSettingsService())) {
            setMasterSettingsService(null);
        }
    }

    protected void removeTmMigratorService(final TmMigratorService service) {
        if (service.equals(getTmMigratorService())) {
            setTmMigratorService(null);
        }
    }

    protected void removeTmRestrictionsService(final TmRestrictionsService service) {
        if (service.equals(getTmRestrictionsService())) {
            setTmRestrictionsService(null);
        }
    }

    /**
     * Protected setters, also used by the private constructor, that let subclasses swap the
     * converter, exporter or importer.
     */
    protected void setDescriptionConverter(final TmServiceDescriptionConverter converter) {
        _converter = converter;
    }

    protected void setTmExporter(final TmExporter exporterService) {
        _exporter = exporterService;
    }

    protected void setTmImporter(final TmImporter importerService) {
        _importer = importerService;
    }
}
