/*
 * Provides the editor's glossary operations: it connects a project's selected glossary descriptors
 * into a GlossaryRepositoriesProvider stored on the configuration item, then runs concordance,
 * single-segment and batch term searches, term edits, import, export and migration against it.
 * Each public method except the service add/remove methods first waits on the activation
 * synchronizer, which is released only after the thread started by activate() has tried to
 * configure Solr. Most of these methods then run their body through ClassLoaderReplacer with the
 * class loader of SolrConfigurator. When a search or connect reports a TmMultiException, each
 * glossary's exception is mapped to an action; RECONNECT glossaries are re-added, and the search
 * is retried with an attempt budget of EXCEPTION_RECOVERY_ATTEMPTS. Glossaries that still fail
 * with a non-CONTINUE action are marked invalid and their connectors removed.
 */
package org.brarimex.editor.glossary.services.impl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.branding.services.BrandingService;
import org.brarimex.editor.commons.process.DummyProcessMonitor;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.thread.load.ActivationSynchronizer;
import org.brarimex.editor.commons.utils.ClassLoaderReplacer;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.glossary.descriptors.GlGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.HttpGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.LocalGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.WfaGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.highlight.TermHighlighter;
import org.brarimex.editor.glossary.services.CachedGlossaryRepositoriesProvider;
import org.brarimex.editor.glossary.services.GlossaryConnector;
import org.brarimex.editor.glossary.services.GlossaryConnectorProcessor;
import org.brarimex.editor.glossary.services.GlossaryConnectorProcessorProvider;
import org.brarimex.editor.glossary.services.GlossaryExportType;
import org.brarimex.editor.glossary.services.GlossaryImportType;
import org.brarimex.editor.glossary.services.GlossaryMigratorService;
import org.brarimex.editor.glossary.services.GlossaryMigratorServiceException;
import org.brarimex.editor.glossary.services.GlossaryMigratorServiceProvider;
import org.brarimex.editor.glossary.services.GlossaryOptionsConfigurationItem;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.glossary.services.GlossaryRepositoryHolder;
import org.brarimex.editor.glossary.services.GlossarySearchConfiguration;
import org.brarimex.editor.glossary.services.GlossaryService;
import org.brarimex.editor.glossary.services.GlossaryServiceErrorHolder;
import org.brarimex.editor.glossary.services.GlossaryServiceException;
import org.brarimex.editor.glossary.services.GlossaryServiceResult;
import org.brarimex.editor.glossary.services.TermImportPolicy;
import org.brarimex.editor.glossary.services.XliffSegmentTermHitsHolder;
import org.brarimex.editor.glossary.services.highlight.HighlightingResult;
import org.brarimex.editor.glossary.services.importexport.GlossaryExportImportProcessResult;
import org.brarimex.editor.mastersettings.constants.SolrConfig;
import org.brarimex.editor.mastersettings.services.MasterSettingsService;
import org.brarimex.editor.project.services.ConfigurationItem;
import org.brarimex.editor.solr.SolrConfigurator;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.BatchSegmentSearchQuery;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.LocaleAcceptanceLevel;
import org.brarimex.tm3.api.Page;
import org.brarimex.tm3.api.QueryMatchLocation;
import org.brarimex.tm3.api.SegmentSearchQuery;
import org.brarimex.tm3.api.ServerInfo;
import org.brarimex.tm3.api.TextQuery;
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
import org.brarimex.tm3.api.TmRemoteServerException;
import org.brarimex.tm3.api.TmServerNotFoundIoException;
import org.brarimex.tm3.api.TmTimeoutException;
import org.brarimex.tm3.api.TmUnauthenticatedIoException;
import org.brarimex.tm3.api.TmUnauthorizedIoException;
import org.brarimex.tm3.api.TmUpdateException;
import org.brarimex.tm3.api.glossary.GlossaryConcordanceQuery;
import org.brarimex.tm3.api.glossary.IGlossaryComponentProvider;
import org.brarimex.tm3.api.glossary.SegmentTermHit;
import org.brarimex.tm3.api.glossary.Term;
import org.brarimex.tm3.commonlayer.ConnectorProvider;
import org.brarimex.tm3.commonlayer.GlossaryRepositoriesProvider;
import org.brarimex.tm3.gltm.GLGlossaryConnector;
import org.brarimex.tm3.httpconnector.HttpConnectorProvider;
import org.brarimex.tm3.httpconnector.tmgr.TmgrGlossaryHttpConnectionInfo;
import org.brarimex.tm3.solr.SolrConnectorProvider;
import org.brarimex.tm3.solr.glossary.info.LocalSolrGlossaryConnectionInfo;
import org.brarimex.tm3.wfa.WfaConnectorProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the glossary service plus the migrator and connector-processor provider roles.
 * Collaborators such as the creator, updater and highlighter are set at construction, while the
 * branding, migrator, master-settings and app-resources services are bound later through
 * add/remove methods. A remove method clears a reference only when the passed instance equals the
 * one currently held.
 */
public class GlossaryServiceImpl implements GlossaryService, GlossaryMigratorServiceProvider,
                                            GlossaryConnectorProcessorProvider {

  /**
   * Prefix for the messages of GlossaryServiceException thrown by the segment searches; the caught
   * exception's toString() is appended, not passed as the cause.
   */
  private static final String ERROR_SEARCHING_GLOSSARY = "Error searching glossary: ";

  /**
   * Starting attempt budget for the searches and for fixSingleException. A search that starts at 5
   * pre-decrements the budget on each TmMultiException, so it runs at most five times (5 → 4, 3,
   * 2, 1 retries, then 0 ends in disconnect).
   */
  private static final int EXCEPTION_RECOVERY_ATTEMPTS = 5;

  private static final Logger LOG =
      LoggerFactory.getLogger(GlossaryServiceImpl.class);

  private static final int METHOD_EXECUTION_AFTER_EXCEPTION_RECOVERY_ATTEMPTS =
                                                                               5;

  /**
   * All four locale acceptance levels are PARTIAL. They go to the repositories provider factory,
   * and the two write levels also go to the importer.
   */
  private static final LocaleAcceptanceLevel SOURCE_READ_LOCALE_ACCEPTANCE =
                                                                            LocaleAcceptanceLevel.PARTIAL;

  private static final LocaleAcceptanceLevel SOURCE_WRITE_LOCALE_ACCEPTANCE =
                                                                             LocaleAcceptanceLevel.PARTIAL;

  private static final LocaleAcceptanceLevel TARGET_READ_LOCALE_ACCEPTANCE =
                                                                            LocaleAcceptanceLevel.PARTIAL;

  private static final LocaleAcceptanceLevel TARGET_WRITE_LOCALE_ACCEPTANCE =
                                                                             LocaleAcceptanceLevel.PARTIAL;

  /**
   * The localized texts below come from Messages by key. convertToErrorHolder uses them as
   * prefixes placed in front of the exception's own message.
   */
  protected static final String ERR_GENERAL_ERROR =
      Messages.getString("GlossaryServiceImpl.1");

  protected static final String ERR_GENERAL_GLOSSARY_ERROR =
      Messages.getString("GlossaryServiceImpl.2");

  protected static final String ERR_GLOSSARY_LOCKED =
      Messages.getString("GlossaryServiceImpl.3");

  protected static final String ERR_IO_ERROR =
      Messages.getString("GlossaryServiceImpl.4");

  protected static final String ERR_TIMEOUT =
      Messages.getString("GlossaryServiceImpl.5");

  protected static final String ERROR_DURING_CONNECTION =
      Messages.getString("GlossaryServiceImpl.13");

  /**
   * Set as the general error message of a search result once the attempt budget is used up and the
   * failing glossaries have been disconnected.
   */
  protected static final String GLOSSARY_DISCONNECT_MESSAGE_VIEWABLE =
      Messages.getString("GlossaryServiceImpl.6");

  protected static final String GLOSSARY_OPTIONS_CONFIGURATION_ITEM_IS_NULL =
                                                                            "GlossaryOptionsConfigurationItem is null";

  protected static final String REPOSITORY_HOLDER_IS_NULL =
      "RepositoryHolder is null";

  protected static final String UNABLE_TO_CONNECT_TO_TERMINOLOGY =
      "Unable to connect to Terminology.";

  /**
   * Gate created in the constructor. Public methods block on await() until
   * initializeSolrConfigurator calls countDown() in its finally block, so callers are released
   * even if Solr configuration failed.
   */
  private final ActivationSynchronizer _activationSynchronizer;

  private AppResourcesService _appResourcesService;

  private BrandingService _brandingService;

  private GlossaryConnectorProcessor _glossaryConnectorProcessor;

  private GlossaryCreator _glossaryCreator;

  private GlossaryExceptionFixerFactory _glossaryExceptionFixerFactory;

  private GlossaryExporter _glossaryExporter;

  private GlossaryImporter _glossaryImporter;

  private GlossaryMigratorService _glossaryMigratorService;

  /**
   * Final factory used by createGlossaryRepositoriesProvider. The public constructors let callers
   * supply it so that provider creation can be replaced.
   */
  private final GlossaryRepositoriesProviderFactory _glossaryRepositoriesProviderFactory;

  private GlossaryUpdater _glossaryUpdater;

  private MasterSettingsService _masterSettingsService;

  private TermHighlighter _termHighlighter;

  /**
   * Builds every collaborator with its default implementation.
   */
  public GlossaryServiceImpl() {
    this(new GlossaryConnectorProcessorImpl(), new GlossaryUpdater(),
        new TermHighlighter(), new GlossaryRepositoriesProviderFactory(),
        new GlossaryExceptionFixerFactory());
  }

  public GlossaryServiceImpl(
      GlossaryRepositoriesProviderFactory glossaryRepositoriesProviderFactory) {
    this(new GlossaryConnectorProcessorImpl(), new GlossaryUpdater(),
        new TermHighlighter(), glossaryRepositoriesProviderFactory,
        new GlossaryExceptionFixerFactory());
  }

  public GlossaryServiceImpl(
      GlossaryRepositoriesProviderFactory glossaryRepositoriesProviderFactory,
      GlossaryExceptionFixerFactory glossaryExceptionFixerFactory) {
    this(new GlossaryConnectorProcessorImpl(), new GlossaryUpdater(),
        new TermHighlighter(), glossaryRepositoriesProviderFactory,
        glossaryExceptionFixerFactory);
  }

  /**
   * Shared constructor. The creator, exporter and importer are always new instances, while the
   * processor, updater, highlighter and both factories come from the calling constructor.
   */
  private GlossaryServiceImpl(GlossaryConnectorProcessor glossaryConnectorProcessor,
      GlossaryUpdater glossaryUpdater, TermHighlighter termHighlighter,
      GlossaryRepositoriesProviderFactory glossaryRepositoriesProviderFactory,
      GlossaryExceptionFixerFactory glossaryExceptionFixerFactory) {
    setGlossaryCreator(new GlossaryCreator());
    setGlossaryExporter(new GlossaryExporter());
    setGlossaryImporter(new GlossaryImporter());
    setGlossaryConnectorProcessor(glossaryConnectorProcessor);
    setGlossaryUpdater(glossaryUpdater);
    setTermHighlighter(termHighlighter);
    setGlossaryExceptionFixerFactory(glossaryExceptionFixerFactory);
    _glossaryRepositoriesProviderFactory = glossaryRepositoriesProviderFactory;
    _activationSynchronizer = new ActivationSynchronizer();
  }

  /**
   * The bound service is needed by initializeSolrConfigurator, which asks it for a temporary
   * directory for Solr.
   */
  public void addAppResourcesService(final AppResourcesService service) {
    setAppResourcesService(service);
  }

  /**
   * Registers a new glossary on the item. addConnector runs before the descriptor is stored, so a
   * connection failure throws and the descriptor is not added. When the item has no provider, or
   * the descriptor is not selected, addConnector returns null: the descriptor is then stored
   * without connection info.
   */
  @Override
  public void addGlossary(final GlossaryProjectConfigurationItem item,
      final GlossaryConnectionDescriptor newGlossaryConnectionDescriptor) {
    getActivationSynchronizer().await();

    new ClassLoaderReplacer<Void>(getSolrClassLoader()) {

      @Override
      public Void internallCall() {
        ConnectionInfo connectionInfo =
            addConnector(item, newGlossaryConnectionDescriptor);

        item.addGlossaryConnectionDescriptor(newGlossaryConnectionDescriptor);
        if (connectionInfo != null) {
          item.addNewConnectionInfo(newGlossaryConnectionDescriptor
              .getGlossaryId(), connectionInfo);
        }
        return null;
      }
    }.call();
  }

  /**
   * Adds a term to one connected glossary. The component provider is found through the item's
   * stored connection info, while the locales come from connection info built fresh from the
   * descriptor.
   */
  public void addTerm(final String glossaryId,
                      final GlossaryProjectConfigurationItem glossaryItem,
                      final String source,
                      final String target,
                      final String description) {
    getActivationSynchronizer().await();
    new ClassLoaderReplacer<Void>(getSolrClassLoader()) {

      @Override
      public Void internallCall() {
        checkGlossaryItem(glossaryItem);

        IGlossaryComponentProvider componentProvider =
            provideComponentProvider(glossaryItem, glossaryId);

        GlossaryConnectionDescriptor connectionDescriptor =
            glossaryItem.getGlossaryConnectionDescriptorById(glossaryId);

        ConnectionInfo connectionInfo;
        // A failure here is logged with its cause, but the GlossaryServiceException thrown to the
        // caller carries only a fixed message.
        try {
          connectionInfo = getGlossaryCreator().provideConnectionInfo(
              connectionDescriptor);
        }
        catch (Exception e) {
          LOG.error(e.getMessage(), e);
          throw new GlossaryServiceException(
              "Unable to provide connection info");
        }
        Locale sourceLocale = connectionInfo.getSource();
        Locale targetLocale = connectionInfo.getTarget();

        // Only HTTP glossaries get the description stored as a target attribute; every other
        // descriptor type passes false to the updater.
        boolean saveDescriptionAsTargetAttribute =
            connectionDescriptor instanceof HttpGlossaryConnectionDescriptor;

        getGlossaryUpdater().addTerm(componentProvider, source, target,
            description, sourceLocale, targetLocale,
            saveDescriptionAsTargetAttribute);

        return null;
      }
    }.call();
  }

  /**
   * Builds a standalone connector for one descriptor, passing the connector processor and the
   * user-agent info from the bound branding service.
   */
  public GlossaryConnector createConnector(
      final GlossaryConnectionDescriptor connectionDescriptor) {
    getActivationSynchronizer().await();

    return new ClassLoaderReplacer<GlossaryConnector>(getSolrClassLoader()) {

      @Override
      public GlossaryConnector internallCall() {
        return getGlossaryCreator().createConnector(connectionDescriptor,
            getGlossaryConnectorProcessor(), getBrandingService()
                .getUserAgentInfo());
      }
    }.call();
  }

  /**
   * The descriptor factory methods below only delegate to GlossaryCreator. Unlike the connect and
   * edit methods, they do not switch the class loader.
   */
  @Override
  public GlGlossaryConnectionDescriptor createGlGlossaryDescriptor(
      String url, String symbolicName, Locale sourceLocale,
      Locale targetLocale, boolean readOnly, boolean selected) {
    getActivationSynchronizer().await();

    return createGlGlossaryDescriptorInternal(url, symbolicName, sourceLocale,
        targetLocale, readOnly, selected);
  }

  @Override
  public HttpGlossaryConnectionDescriptor createHttpGlossaryDescriptor(
      String url, String symbolicName, Locale sourceLocale,
      Locale targetLocale, boolean readOnly, boolean selected, boolean useObfuscatedUrl) {
    getActivationSynchronizer().await();

    return createHttpGlossaryDescriptorInternal(url, symbolicName, sourceLocale,
        targetLocale, readOnly, selected, useObfuscatedUrl);
  }

  /**
   * Creates the local glossary described by the descriptor through GlossaryCreator and returns the
   * descriptor that the creator gives back.
   */
  public LocalGlossaryConnectionDescriptor createLocalGlossary(
      final LocalGlossaryConnectionDescriptor descriptor) {
    getActivationSynchronizer().await();

    return new ClassLoaderReplacer<LocalGlossaryConnectionDescriptor>(getSolrClassLoader()) {

      @Override
      public LocalGlossaryConnectionDescriptor internallCall() {
        return getGlossaryCreator().createLocalGlossary(descriptor);
      }
    }.call();
  }

  public LocalGlossaryConnectionDescriptor createLocalGlossaryDescriptor(
      String glossaryPath, String symbolicName, Locale sourceLocale,
      Locale targetLocale, boolean readOnly, boolean selected) {
    getActivationSynchronizer().await();

    return createLocalGlossaryDescriptorInternal(glossaryPath, symbolicName,
        sourceLocale, targetLocale, readOnly, selected);
  }

  @Override
  public WfaGlossaryConnectionDescriptor createWfaGlossaryDescriptor(String url,
      String symbolicName, Locale sourceLocale, Locale targetLocale,
      boolean readOnly, boolean selected) {
    getActivationSynchronizer().await();

    return createWfaGlossaryDescriptorInternal(url, symbolicName, sourceLocale,
        targetLocale, readOnly, selected);
  }

  /**
   * A null item throws GlossaryServiceException, and an item without a provider is left unchanged.
   * Otherwise the provider is disconnected and then cleared along with all connection infos, so
   * the next glossaryConnect starts from an empty state.
   */
  @Override
  public void disconnectAllGlossaries(final GlossaryProjectConfigurationItem item) {
    getActivationSynchronizer().await();
    new ClassLoaderReplacer<Void>(getSolrClassLoader()) {

      @Override
      public Void internallCall() {
        GlossaryRepositoriesProvider repositoriesProvider =
            checkItemAndGetProvider(
                item);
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
   * The internal export always starts with reattempt enabled. A TmFatalVersionException therefore
   * leads to one migration of the glossary and one more export attempt.
   */
  public GlossaryExportImportProcessResult exportGlossary(
      final GlossaryConnector connector, final String exportPath,
      final GlossaryExportType exportType, final Locale sourceLocale,
      final Locale targetLocale, final ProcessMonitor processMonitor,
      final boolean reattemptConnection) {

    getActivationSynchronizer().await();

    return new ClassLoaderReplacer<GlossaryExportImportProcessResult>(getSolrClassLoader()) {

      @Override
      public GlossaryExportImportProcessResult internallCall() {
        boolean reattemptConnection = true;
        return exportGlossaryInternal(connector, exportPath, exportType,
            sourceLocale, targetLocale, processMonitor, reattemptConnection);
      }
    }.call();
  }

  @Override
  public GlossaryConnectorProcessor getGlossaryConnectorProcessor() {
    return _glossaryConnectorProcessor;
  }

  @Override
  public GlossaryMigratorService getGlossaryMigratorService() {
    return _glossaryMigratorService;
  }

  /**
   * Non-batch connect of every selected descriptor in the item. The resulting provider is also
   * stored on the item.
   */
  @Override
  public GlossaryServiceResult<GlossaryRepositoryHolder> glossaryConnect(
      final GlossaryProjectConfigurationItem glossaryItem,
      ProcessMonitor monitor) {
    getActivationSynchronizer().await();

    boolean useBatchClient = false;
    return glossaryConnectInternal(glossaryItem, monitor, useBatchClient);
  }

  /**
   * Connects exactly the given descriptors into a new provider that is not stored on any item; the
   * caller must disconnect it.
   */
  public GlossaryServiceResult<GlossaryRepositoryHolder> glossaryConnect(
      final List<GlossaryConnectionDescriptor> glossaryDescriptors,
      ProcessMonitor monitor) {
    getActivationSynchronizer().await();

    boolean useBatchClient = false;
    return glossaryConnectInternal(glossaryDescriptors, monitor, useBatchClient);
  }

  /**
   * Same as glossaryConnect, except that the HTTP connector provider is told to use its batch HTTP
   * client.
   */
  public GlossaryServiceResult<GlossaryRepositoryHolder> glossaryConnectWithBatchClient(
      final GlossaryProjectConfigurationItem glossaryItem,
      ProcessMonitor monitor) {
    getActivationSynchronizer().await();

    boolean useBatchClient = true;
    return glossaryConnectInternal(glossaryItem, monitor, useBatchClient);
  }

  public GlossaryServiceResult<GlossaryRepositoryHolder> glossaryConnectWithBatchClient(
      final List<GlossaryConnectionDescriptor> glossaryDescriptors,
      ProcessMonitor monitor) {

    getActivationSynchronizer().await();

    boolean useBatchClient = true;
    return glossaryConnectInternal(glossaryDescriptors, monitor, useBatchClient);
  }

  /**
   * Runs on the caller's class loader. A null options item is rejected with
   * GlossaryServiceException, even though only IllegalArgumentException is declared.
   */
  public HighlightingResult highlighTermsInSegment(String source, String target,
      List<SegmentTermHit> terminologyHits, boolean doHighlighting,
      boolean getTargetMatches, GlossaryOptionsConfigurationItem optionItem)
      throws IllegalArgumentException {
    getActivationSynchronizer().await();

    if (optionItem == null) {
      throw new GlossaryServiceException(
          GLOSSARY_OPTIONS_CONFIGURATION_ITEM_IS_NULL);
    }
    return getTermHighlighter().highlight(source, target, terminologyHits,
        doHighlighting, getTargetMatches, optionItem);
  }

  /**
   * The internal import starts with one reattempt allowed, so a TmFatalVersionException leads to
   * one migration of the local glossary and a second import.
   */
  public GlossaryExportImportProcessResult importGlossary(
      final GlossaryConnector connector,
      final String importPath,
      final GlossaryImportType importType,
      final TermImportPolicy policy,
      final boolean clearBeforeImport,
      final ProcessMonitor monitor) throws GlossaryServiceException {
    getActivationSynchronizer().await();

    return new ClassLoaderReplacer<GlossaryExportImportProcessResult>(getSolrClassLoader()) {

      @Override
      public GlossaryExportImportProcessResult internallCall() {
        boolean reattemptImportGlossary = true;
        return importGlossaryInternal(connector, importPath, importType,
            policy, clearBeforeImport, monitor, reattemptImportGlossary);
      }
    }.call();
  }

  /**
   * Returns true as soon as any info is a TmgrGlossaryHttpConnectionInfo. For example, [local,
   * tmgr-http] gives true, while an empty list gives false.
   */
  public boolean isBatchClientSupported(List<ConnectionInfo> connectionInfos) {
    getActivationSynchronizer().await();

    boolean batchClientSupported = false;

    for (ConnectionInfo info : connectionInfos) {
      if (info instanceof TmgrGlossaryHttpConnectionInfo) {
        batchClientSupported = true;
        break;
      }
    }

    return batchClientSupported;
  }

  /**
   * A null new URL skips the URL comparison, so only changes in read-only or selected count then.
   * For example, old "a" and new "b" with equal flags gives true, and new null with equal flags
   * gives false.
   */
  @Override
  public boolean isGlossaryReconnectNeeded(GlossaryConnectionDescriptor localDescriptor,
                                           GlossaryConnectionDescriptor oldDescriptor) {
    getActivationSynchronizer().await();

    boolean reconnect = false;
    String newUrl = localDescriptor.getUrl();
    String oldUrl = oldDescriptor.getUrl();
    boolean newReadonly = localDescriptor.isReadOnly();
    boolean oldReadonly = oldDescriptor.isReadOnly();
    boolean newSelected = localDescriptor.isSelected();
    boolean oldSelected = oldDescriptor.isSelected();

    if ((newUrl != null && !oldUrl.equals(newUrl))
        || newReadonly != oldReadonly || newSelected != oldSelected) {
      reconnect = true;
    }

    return reconnect;
  }

  /**
   * Opens or connects the glossary described by data. On a TmFatalVersionException it migrates the
   * glossary and tries exactly once more.
   */
  @Override
  public GlossaryConnectionDescriptor openDescriptor(
      final GlossaryConnectionDescriptor data,
      final boolean connectInd,
      final ProcessMonitor monitor) {
    getActivationSynchronizer().await();

    return new ClassLoaderReplacer<GlossaryConnectionDescriptor>(getSolrClassLoader()) {

      @Override
      public GlossaryConnectionDescriptor internallCall() {
        boolean reattemptOpenDesc = true;
        return openDescriptorInternal(data, connectInd, monitor,
            reattemptOpenDesc);
      }
    }.call();
  }

  /**
   * Wraps the holder's provider in a cache. When any of the item's connection infos supports the
   * batch client, the holder's provider is replaced by a new batch-client connection built only
   * from the selected valid descriptors. A null monitor is passed, so a DummyProcessMonitor
   * reports progress.
   */
  public CachedGlossaryRepositoriesProvider provideCachedRepository(
      GlossaryRepositoryHolder repositoryHolder,
      GlossaryProjectConfigurationItem glossaryItem) throws TmException {
    getActivationSynchronizer().await();

    if (repositoryHolder == null) {
      throw new GlossaryServiceException(REPOSITORY_HOLDER_IS_NULL);
    }

    CachedGlossaryRepositoriesProvider cachedRepositoriesProvider = null;
    GlossaryRepositoriesProvider glossaryRepositoriesProvider =
        repositoryHolder.getRepositoriesProvider();

    boolean useBatchClient =
        isBatchClientSupported(glossaryItem.provideConnectionInfos());
    List<GlossaryConnectionDescriptor> glossaryDescriptors =
        glossaryItem.provideSelectedValidDescriptors();

    if (useBatchClient) {
      glossaryRepositoriesProvider =
          glossaryConnectWithBatchClient(glossaryDescriptors, null)
              .getResult().getRepositoriesProvider();
    }

    // The wrapper's disconnect() acts only for the batch case, which disconnects the provider
    // created above. In the non-batch case, disconnecting the cache leaves the holder's shared
    // provider connected. When no provider is available, the method returns null.
    if (glossaryRepositoriesProvider != null) {
      cachedRepositoriesProvider =
          new CachedGlossaryRepositoriesProviderImpl(createConnectorProvider(useBatchClient),
              glossaryRepositoriesProvider) {
            @Override
            public void disconnect() {
              if (useBatchClient) {
                super.getRepositoriesProvider().disconnect();
              }
            }
          };
    }

    return cachedRepositoriesProvider;
  }

  /**
   * A lookup that throws and a lookup that finds nothing both end in the same "doesn't exist"
   * GlossaryServiceException naming the termId.
   */
  public Term provideTerm(final String glossaryId,
                          final GlossaryProjectConfigurationItem glossaryItem,
                          final String termId) {
    getActivationSynchronizer().await();

    return new ClassLoaderReplacer<Term>(getSolrClassLoader()) {

      @Override
      public Term internallCall() {
        IGlossaryComponentProvider componentProvider =
            provideComponentProvider(glossaryItem, glossaryId);
        Term term = null;
        try {
          term = componentProvider.getBrowser().getTermById(termId);
        }
        catch (TmException e) {
          LOG.error(e.getMessage(), e);

          throw new GlossaryServiceException(String.format(
              "Term with specified termId (%s) doesn't exist", termId));
        }

        if (term == null) {
          throw new GlossaryServiceException(String.format(
              "Term with specified termId (%s) doesn't exist", termId));
        }

        return term;
      }
    }.call();
  }

  public void removeAppResourcesService(final AppResourcesService service) {
    if (service.equals(getAppResourcesService())) {
      setAppResourcesService(null);
    }
  }

  /**
   * Removes the connector and the item's connection info first, then the descriptor. If the id is
   * unknown, the null descriptor is passed on and removeConnector does nothing.
   */
  @Override
  public void removeGlossary(final GlossaryProjectConfigurationItem item, final String glossId) {
    getActivationSynchronizer().await();

    new ClassLoaderReplacer<Void>(getSolrClassLoader()) {

      @Override
      public Void internallCall() {

        GlossaryConnectionDescriptor connectionDescriptor =
            item.getGlossaryConnectionDescriptorById(glossId);

        removeConnector(item, connectionDescriptor);

        item.removeGlossaryConnectionDescriptor(glossId);

        return null;
      }
    }.call();
  }

  /**
   * Returns whatever the updater reports for the removal. A null item or an unknown glossary id
   * throws before the updater runs.
   */
  public boolean removeTerm(final String glossaryId,
                            final GlossaryProjectConfigurationItem glossaryItem,
                            final String termId) {
    getActivationSynchronizer().await();

    return new ClassLoaderReplacer<Boolean>(getSolrClassLoader()) {

      @Override
      public Boolean internallCall() {
        checkGlossaryItem(glossaryItem);

        IGlossaryComponentProvider componentProvider =
            provideComponentProvider(glossaryItem, glossaryId);

        return getGlossaryUpdater().removeTerm(componentProvider, termId);
      }
    }.call();
  }

  /**
   * Builds a new descriptor of the same subtype from the url, name, locales, read-only and
   * selected values; the HTTP flag is carried over as well. For an unrecognised subtype it logs at
   * debug level and returns null.
   */
  @Override
  public GlossaryConnectionDescriptor replicateDescriptor(
      GlossaryConnectionDescriptor descriptor) {

    getActivationSynchronizer().await();

    GlossaryConnectionDescriptor createdDescriptor;

    if (descriptor instanceof GlGlossaryConnectionDescriptor) {
      GlGlossaryConnectionDescriptor glDescriptor =
          (GlGlossaryConnectionDescriptor) descriptor;
      createdDescriptor =
          createGlGlossaryDescriptorInternal(glDescriptor.getUrl(),
              glDescriptor.getSymbolicName(), glDescriptor.getSourceLocale(),
              glDescriptor.getTargetLocale(), glDescriptor.isReadOnly(),
              glDescriptor.isSelected());
    }
    else if (descriptor instanceof HttpGlossaryConnectionDescriptor) {
      HttpGlossaryConnectionDescriptor httpDescriptor =
          (HttpGlossaryConnectionDescriptor) descriptor;
      createdDescriptor =
          createHttpGlossaryDescriptorInternal(httpDescriptor.getUrl(),
              httpDescriptor.getSymbolicName(),
              httpDescriptor.getSourceLocale(),
              httpDescriptor.getTargetLocale(), httpDescriptor.isReadOnly(),
              httpDescriptor.isSelected(),
              httpDescriptor.isUseObfuscatedUrl());

    }
    else if (descriptor instanceof LocalGlossaryConnectionDescriptor) {
      LocalGlossaryConnectionDescriptor localDescriptor =
          (LocalGlossaryConnectionDescriptor) descriptor;
      createdDescriptor =
          createLocalGlossaryDescriptorInternal(localDescriptor.getUrl(),
              localDescriptor.getSymbolicName(),
              localDescriptor.getSourceLocale(),
              localDescriptor.getTargetLocale(), localDescriptor.isReadOnly(),
              localDescriptor.isSelected());
    }
    else if (descriptor instanceof WfaGlossaryConnectionDescriptor) {
      WfaGlossaryConnectionDescriptor wfaDescriptor =
          (WfaGlossaryConnectionDescriptor) descriptor;
      createdDescriptor =
          createWfaGlossaryDescriptorInternal(wfaDescriptor.getUrl(),
              wfaDescriptor.getSymbolicName(),
              wfaDescriptor.getSourceLocale(),
              wfaDescriptor.getTargetLocale(), wfaDescriptor.isReadOnly(),
              wfaDescriptor.isSelected());
    }
    else {
      LOG.debug("Glossary Connection Descriptor instance not recognized");
      createdDescriptor = null;
    }

    return createdDescriptor;
  }

  /**
   * Concordance search over all connected glossaries of the item, starting with the full recovery
   * budget.
   */
  public GlossaryServiceResult<List<Term>> search(
      final GlossaryProjectConfigurationItem item,
      final GlossaryOptionsConfigurationItem optionsItem, final String keywords,
      final QueryMatchLocation matchLocation, final Locale sourceLocale,
      final Locale targetLocale) {
    getActivationSynchronizer().await();

    return new ClassLoaderReplacer<GlossaryServiceResult<List<Term>>>(getSolrClassLoader()) {

      @Override
      public GlossaryServiceResult<List<Term>> internallCall() {
        return concordanceSearchInternal(
            item,
            optionsItem,
            keywords,
            matchLocation,
            EXCEPTION_RECOVERY_ATTEMPTS,
            sourceLocale,
            targetLocale);
      }
    }.call();
  }

  /**
   * Single-segment term search, with locales taken from the segment and the full recovery budget.
   */
  public GlossaryServiceResult<List<SegmentTermHit>> search(
      final GlossaryProjectConfigurationItem item,
      final GlossaryOptionsConfigurationItem optionsItem,
      final XliffSegment segment) {
    getActivationSynchronizer().await();

    return new ClassLoaderReplacer<GlossaryServiceResult<List<SegmentTermHit>>>(getSolrClassLoader()) {

      @Override
      public GlossaryServiceResult<List<SegmentTermHit>> internallCall() {
        return segmentSearchInternal(item,
                                     optionsItem,
                                     segment,
                                     EXCEPTION_RECOVERY_ATTEMPTS);
      }
    }.call();
  }

  /**
   * Search over a plain text with explicit locales against an existing holder. No recovery is
   * tried, and any failure becomes GlossaryServiceException.
   */
  public GlossaryServiceResult<List<SegmentTermHit>> search(
      final GlossaryRepositoryHolder glossaryRepositoryHolder,
      final GlossarySearchConfiguration searchConfiguration,
      final String segmentText, final Locale sourceLocale,
      final Locale targetLocale) {
    getActivationSynchronizer().await();

    return new ClassLoaderReplacer<GlossaryServiceResult<List<SegmentTermHit>>>(getSolrClassLoader()) {

      @Override
      public GlossaryServiceResult<List<SegmentTermHit>> internallCall() {
        return segmentSearchInternal(glossaryRepositoryHolder,
                                     searchConfiguration,
                                     segmentText,
                                     sourceLocale,
                                     targetLocale);
      }
    }.call();
  }

  /**
   * Batch search run on the supplied cached provider. The item is used only to resolve glossary
   * ids when errors occur.
   */
  public GlossaryServiceResult<List<XliffSegmentTermHitsHolder>> searchSegmentBatch(
      final GlossaryProjectConfigurationItem item,
      final GlossaryOptionsConfigurationItem optionsItem,
      final List<XliffSegment> xliffSegments,
      final CachedGlossaryRepositoriesProvider repositoriesProvider) {
    getActivationSynchronizer().await();

    return new ClassLoaderReplacer<GlossaryServiceResult<List<XliffSegmentTermHitsHolder>>>(getSolrClassLoader()) {

      @Override
      public GlossaryServiceResult<List<XliffSegmentTermHitsHolder>> internallCall() {
        return searchSegmentBatchInternal(item,
                                          optionsItem,
                                          xliffSegments,
                                          EXCEPTION_RECOVERY_ATTEMPTS,
                                          repositoriesProvider);
      }
    }.call();
  }

  /**
   * Returns the term produced by the updater after changing source, target and description of
   * termId.
   */
  public Term update(final String glossaryId,
                     final GlossaryProjectConfigurationItem glossaryItem,
                     final String termId,
                     final String source,
                     final String target,
                     final String description) {
    getActivationSynchronizer().await();

    return new ClassLoaderReplacer<Term>(getSolrClassLoader()) {

      @Override
      public Term internallCall() {
        checkGlossaryItem(glossaryItem);

        IGlossaryComponentProvider componentProvider =
            provideComponentProvider(glossaryItem, glossaryId);
        return getGlossaryUpdater().update(componentProvider, termId, source,
            target, description);
      }
    }.call();
  }

  /**
   * Updates the stored descriptor in place, keeping its glossary id. The old connector must be
   * removed while the descriptor still has its old values, because removeConnector rebuilds the
   * connection info from the descriptor, and after update() that info would describe the new
   * target.
   */
  @Override
  public void updateGlossary(final GlossaryProjectConfigurationItem item,
      final String glossId, final GlossaryConnectionDescriptor newDescriptor) {
    getActivationSynchronizer().await();

    new ClassLoaderReplacer<Void>(getSolrClassLoader()) {

      @Override
      public Void internallCall() {
        GlossaryConnectionDescriptor connectionDescriptor =
            item.getGlossaryConnectionDescriptorById(glossId);

        // Remove connection info first
        removeConnector(item, connectionDescriptor);

        String url = newDescriptor.getUrl();
        String symbolicName = newDescriptor.getSymbolicName();
        Locale sourceLocale = newDescriptor.getSourceLocale();
        Locale targetLocale = newDescriptor.getTargetLocale();
        boolean readOnly = newDescriptor.isReadOnly();
        boolean selected = newDescriptor.isSelected();
        boolean valid = newDescriptor.isValid();

        // The HTTP flag is taken from the existing descriptor, not from newDescriptor. Non-HTTP
        // descriptors use false.
        boolean useObfuscatedUrl = false;
        if (connectionDescriptor instanceof HttpGlossaryConnectionDescriptor) {
          HttpGlossaryConnectionDescriptor httpGlossaryConnectionDescriptor =
              (HttpGlossaryConnectionDescriptor) connectionDescriptor;
          useObfuscatedUrl = httpGlossaryConnectionDescriptor
              .isUseObfuscatedUrl();
        }

        connectionDescriptor.update(url, symbolicName, sourceLocale,
            targetLocale, readOnly, selected, useObfuscatedUrl);

        ConnectionInfo connectionInfo =
            addConnector(item, connectionDescriptor);
        if (connectionInfo != null) {
          item.addNewConnectionInfo(connectionDescriptor.getGlossaryId(),
              connectionInfo);
        }
        // Validity is copied last. If addConnector throws, the descriptor keeps its new values but
        // not the new validity flag.
        connectionDescriptor.setValid(valid);
        return null;
      }
    }.call();
  }

  /**
   * Connects one descriptor only when the item already has a provider and the descriptor is
   * selected; otherwise it returns null. Any failure, including a failure to build the connection
   * info, becomes GlossaryServiceException naming the symbolic name.
   */
  private ConnectionInfo addConnector(GlossaryProjectConfigurationItem item,
      GlossaryConnectionDescriptor glossaryConnectionDescriptor) {
    ConnectionInfo connectionInfo = null;
    GlossaryRepositoriesProvider repositoriesProvider =
        checkItemAndGetProvider(item);

    // Connector is added only if the Glossary Connection Descriptor is
    // selected
    if (repositoriesProvider != null && glossaryConnectionDescriptor.isSelected()) {
      try {
        connectionInfo =
            getGlossaryCreator()
                .provideConnectionInfo(glossaryConnectionDescriptor);
        repositoriesProvider.addConnector(connectionInfo);
      }
      catch (Exception e) {
        LOG.error(e.getMessage(), e);
        throw new GlossaryServiceException(String.format(
            "Connecting to %s is unsuccessfull",
            glossaryConnectionDescriptor.getSymbolicName()));
      }
    }

    return connectionInfo;
  }

  /**
   * Adds each prepared connection to the provider and records it on the item only on success.
   * Failed entries move to failed and are removed from infoMap through the iterator, which avoids
   * ConcurrentModificationException. Afterwards infoMap holds only added connections.
   */
  private void addConnectors(GlossaryRepositoriesProvider repositoriesProvider,
      Map<String, ConnectionInfo> infoMap, Map<String, Exception> failed,
      GlossaryProjectConfigurationItem glossaryItem) {
    Iterator<Entry<String, ConnectionInfo>> infoIterator =
        infoMap.entrySet().iterator();
    while (infoIterator.hasNext()) {
      Entry<String, ConnectionInfo> entry = infoIterator.next();
      ConnectionInfo connectionInfo = entry.getValue();
      try {
        repositoriesProvider.addConnector(connectionInfo);

        glossaryItem.addNewConnectionInfo(entry.getKey(), connectionInfo);
      }
      catch (TmException | RuntimeException e) {
        LOG.error(e.getMessage(), e);

        failed.put(entry.getKey(), e);
        infoIterator.remove();
      }
    }
  }

  private void checkGlossaryItem(GlossaryProjectConfigurationItem glossaryItem) {
    if (glossaryItem == null) {
      throw new GlossaryServiceException("Null glossaryItem");
    }
  }

  private GlossaryRepositoriesProvider checkItemAndGetProvider(
      GlossaryProjectConfigurationItem item) {
    checkGlossaryItem(item);
    return item.getRepositoriesProvider();
  }

  /**
   * Replaces a null monitor with a DummyProcessMonitor, so the connect code can report progress
   * without null checks.
   */
  private ProcessMonitor checkMonitor(ProcessMonitor monitor) {
    if (monitor == null) {
      monitor = new DummyProcessMonitor();
    }

    return monitor;
  }

  private void checkProjectConfigurationItem(ConfigurationItem item) {
    if (item == null) {
      throw new GlossaryServiceException("Null item");
    }
  }

  /**
   * Groups the flat batch hit list per segment, then sorts the hits inside each holder.
   */
  private List<XliffSegmentTermHitsHolder> collectSortedSegmentHits(
      List<SegmentTermHit> allTermHits) {
    List<XliffSegmentTermHitsHolder> segmentsWithHits =
        SegmentHitsReorganizer.groupHitsBySegment(allTermHits);
    new SegmentTermHitsSorter().sortHoldersSegmentsTermHits(segmentsWithHits);
    return segmentsWithHits;
  }

  /**
   * When fuzzy matches are off, the query requires whole-word and exact matches. An error carried
   * by the result page goes to processErrorResult. Any exception, including a
   * GlossaryServiceException from a nested retry, is wrapped again as "Error searching glossary".
   */
  private GlossaryServiceResult<List<Term>> concordanceSearchInternal(
      GlossaryProjectConfigurationItem item,
      GlossaryOptionsConfigurationItem optionsItem, String keywords,
      QueryMatchLocation matchLocation, int attemptsLeftParameter,
      Locale sourceLocale, Locale targetLocale) {
    try {
      long start = logStart();

      GlossaryRepositoriesProvider repositoriesProvider =
          item.getRepositoriesProvider();
      int maxResultSize = optionsItem.getMaxResultSize();

      GlossaryConcordanceQuery query = new GlossaryConcordanceQuery();

      query.setSourceAcceptLocale(sourceLocale);
      query.setTargetAcceptLocale(targetLocale);
      query.setQuery(keywords);
      query.setLocation(matchLocation);
      query.setMaxResults(maxResultSize);
      if (!optionsItem.isIncludeFuzzyMatches()) {
        query.setMatchWholeWords(true);
        query.setExactMatch(true);
      }
      Page<Term> page = repositoriesProvider.concordanceSearch(query);

      TmException error = page.getError();

      GlossaryServiceResult<List<Term>> result;
      if (error != null) {
        result =
            processErrorResult(error, item, optionsItem, keywords,
                matchLocation, attemptsLeftParameter, sourceLocale,
                targetLocale);
      }
      else {
        List<Term> termHits = page.getResults();
        result = new GlossaryServiceResult<List<Term>>(termHits);

        logConcordanceSearch(start, termHits);
      }
      return result;
    }
    catch (Exception ex) {
      throw new GlossaryServiceException("Error searching glossary", ex);
    }
  }

  /**
   * Maps an exception to an action and a message. The branches are tested in order, so the generic
   * TmException branch is reached only when no specific type before it matches; anything else is
   * DISCONNECT with the general prefix. The signature is the localized label plus " " and the
   * connection name when that name is non-empty. A null connection info yields just the label.
   */
  private GlossaryServiceErrorInternal convertToErrorHolder(
      Exception exception, String id, ConnectionInfo connectionInfo) {

    GlossaryServiceErrorActionType action;
    String message;

    String signature =
        Messages.getString("GlossaryServiceImpl.0")
            + (StringUtils.isNotEmpty(getConnectionInfoNameSafely(connectionInfo))
                                                                                  ? " "
                                                                                    + getConnectionInfoNameSafely(connectionInfo)
                                                                                  : "");

    if (exception instanceof TmInvalidIndexException) {
      action = GlossaryServiceErrorActionType.DISCONNECT;
      message = exception.getMessage();
    }
    else if (exception instanceof TmIoException) {
      action = processTmIoException(exception);
      message = ERR_IO_ERROR + exception.getMessage();
    }
    else if (exception instanceof TmLockedException) {
      action = GlossaryServiceErrorActionType.DISCONNECT;
      message = ERR_GLOSSARY_LOCKED;
    }
    else if (exception instanceof TmNonMatchingLocalesException) {
      action = GlossaryServiceErrorActionType.DISCONNECT;
      message = exception.getMessage();
    }
    else if (exception instanceof TmOldException) {
      action = GlossaryServiceErrorActionType.RECREATE_REPOSTORY;
      message = exception.getMessage();
    }
    else if (exception instanceof TmParseException) {
      action = GlossaryServiceErrorActionType.RECONNECT;
      message = exception.getMessage();
    }
    else if (exception instanceof TmTimeoutException) {
      action = GlossaryServiceErrorActionType.CONTINUE;
      message = ERR_TIMEOUT + exception.getMessage();
    }
    else if (exception instanceof TmUpdateException) {
      action = GlossaryServiceErrorActionType.CONTINUE;
      message = exception.getMessage();
    }
    else if (exception instanceof TmLoadRepositoryException) {
      action = GlossaryServiceErrorActionType.DISCONNECT;
      message = exception.getMessage();
    }
    else if (exception instanceof TmException) {
      action = GlossaryServiceErrorActionType.DISCONNECT;
      message = ERR_GENERAL_GLOSSARY_ERROR + exception.getMessage();
    }
    else {
      action = GlossaryServiceErrorActionType.DISCONNECT;
      message = ERR_GENERAL_ERROR + exception.getMessage();
    }
    return new GlossaryServiceErrorInternal(action, id, message, signature);
  }

  /**
   * Stream.toList returns an unmodifiable list, so callers must not add to the returned error
   * list.
   */
  private List<GlossaryServiceErrorHolder> convertToGlossaryServiceErrorHolderList(
      List<GlossaryServiceErrorInternal> internalErrors) {
    return internalErrors.stream()
        .map(GlossaryServiceErrorInternal::getGlossaryServiceErrorHolder)
        .toList();
  }

  /**
   * Locales come from the first segment only, so every segment of a batch is searched with those
   * locales. An empty list makes get(0) throw IndexOutOfBoundsException.
   */
  private BatchSegmentSearchQuery createBatchQuery(
      GlossaryOptionsConfigurationItem optionsItem,
      List<XliffSegment> xliffSegments) {
    XliffSegment firstSegment = xliffSegments.get(0);
    Locale sourceLocale = firstSegment.getSourceLocale();
    Locale targetLocale = firstSegment.getTargetLocale();

    BatchSegmentSearchQuery batchQuery = new BatchSegmentSearchQuery();

    batchQuery.setSourceAcceptLocale(sourceLocale);
    batchQuery.setTargetAcceptLocale(targetLocale);
    batchQuery.setSegments(xliffSegments);
    batchQuery.setMaxResults(optionsItem.getMaxResultSize());
    batchQuery.setFuzzySearchEnabled(optionsItem.isIncludeFuzzyMatches());
    batchQuery.setMarkCaseDiffFuzzy(!optionsItem.isIgnoreCaseTermHighlights());

    // Required to set location to source since we mark matches by offset
    // relative to source segment
    batchQuery.setLocation(QueryMatchLocation.SOURCE);
    return batchQuery;
  }

  /**
   * Registers the Solr, WFA, HTTP and GL connector providers. The batch flag affects only the HTTP
   * provider.
   */
  private ConnectorProvider createConnectorProvider(boolean useBatchClient) {
    ConnectorProvider cp = new ConnectorProvider(null);
    cp.addConnectorProvider(new SolrConnectorProvider());
    cp.addConnectorProvider(new WfaConnectorProvider());

    HttpConnectorProvider httpConnectorProvider =
        new HttpConnectorProvider();
    httpConnectorProvider.setUseBatchHttpClient(useBatchClient);
    cp.addConnectorProvider(httpConnectorProvider);

    cp.addConnectorProvider(new GLGlossaryConnector.GLGlossaryConnectorProvider());
    return cp;
  }

  private GlGlossaryConnectionDescriptor createGlGlossaryDescriptorInternal(
      String url, String symbolicName, Locale sourceLocale,
      Locale targetLocale, boolean readOnly, boolean selected) {
    return getGlossaryCreator().createGlGlossaryDescriptor(url, symbolicName,
        sourceLocale, targetLocale, readOnly, selected);
  }

  /**
   * Creates a provider with no connectors. Connectors are added afterwards through addConnector. A
   * TmException is logged and rethrown as GlossaryServiceException carrying only its message.
   */
  private GlossaryRepositoriesProvider createGlossaryRepositoriesProvider(ConnectorProvider cp) {
    try {
      GlossaryRepositoriesProvider glossaryProvider =
          getGlossaryRepositoriesProviderFactory().createProvider(
              cp, Collections.emptyList(),
              SOURCE_READ_LOCALE_ACCEPTANCE,
              SOURCE_WRITE_LOCALE_ACCEPTANCE,
              TARGET_READ_LOCALE_ACCEPTANCE,
              TARGET_WRITE_LOCALE_ACCEPTANCE);

      LOG.debug("glossaryRepositoriesProvider created");

      return glossaryProvider;
    }
    catch (TmException e) {
      LOG.error(e.getMessage(), e);
      throw new GlossaryServiceException(e.getMessage());
    }
  }

  private HttpGlossaryConnectionDescriptor createHttpGlossaryDescriptorInternal(
      String url, String symbolicName, Locale sourceLocale,
      Locale targetLocale, boolean readOnly, boolean selected,
      boolean useObfuscatedUrl) {

    return getGlossaryCreator().createHttpGlossaryDescriptor(url, symbolicName,
        sourceLocale, targetLocale, readOnly, selected, useObfuscatedUrl);
  }

  private LocalGlossaryConnectionDescriptor createLocalGlossaryDescriptorInternal(
      String glossaryPath, String symbolicName, Locale sourceLocale,
      Locale targetLocale, boolean readOnly, boolean selected) {
    return getGlossaryCreator().createLocalGlossaryDescriptor(glossaryPath,
        symbolicName, sourceLocale, targetLocale, readOnly, selected);
  }

  private WfaGlossaryConnectionDescriptor createWfaGlossaryDescriptorInternal(
      String url, String symbolicName, Locale sourceLocale,
      Locale targetLocale, boolean readOnly, boolean selected) {
    return getGlossaryCreator().createWfaGlossaryDescriptor(url, symbolicName,
        sourceLocale, targetLocale, readOnly, selected);
  }

  /**
   * Does nothing for an empty error list. Otherwise it marks the failing glossaries invalid on the
   * item and removes their connectors from the item's current provider.
   */
  private void disconnectInvalidGlossaries(
      GlossaryProjectConfigurationItem glossaryItem,
      Map<String, ConnectionInfo> infoMap,
      List<GlossaryServiceErrorInternal> glossaryErrorsList) {
    if (!glossaryErrorsList.isEmpty()) {
      GlossaryRepositoriesProvider glossaryRepositoriesProvider =
          glossaryItem.getRepositoriesProvider();

      markInvalidGlossary(glossaryErrorsList, glossaryItem);

      removeInvalidGlossaryFromRepository(glossaryErrorsList,
          glossaryRepositoriesProvider, infoMap);
    }
  }

  /**
   * On the first TmFatalVersionException it migrates the local glossary and recurses with
   * reattempt off. A second one does not throw: it returns a result holding the exception. A
   * failed migration throws GlossaryServiceException.
   */
  private GlossaryExportImportProcessResult exportGlossaryInternal(
      GlossaryConnector connector, String exportPath,
      GlossaryExportType exportType, Locale sourceLocale, Locale targetLocale,
      ProcessMonitor processMonitor, boolean reattemptConnection) {

    GlossaryExportImportProcessResult exportImportResult = null;
    try {
      exportImportResult =
          getGlossaryExporter().exportGlossary(getGlossaryConnectorProcessor(),
              connector, exportPath, exportType, processMonitor);
    }
    catch (TmFatalVersionException e) {
      if (reattemptConnection) {
        migrateGlossaryInExport(connector, sourceLocale, targetLocale,
            processMonitor);
        exportImportResult =
            exportGlossaryInternal(connector, exportPath, exportType,
                sourceLocale, targetLocale, processMonitor, false);
      }
      else {
        // no further attempt: return a result carrying the exception
        exportImportResult = new GlossaryExportImportProcessResult();
        exportImportResult.setException(e);
      }
    }

    return exportImportResult;
  }

  /**
   * Builds connection info for each selected descriptor, keyed by glossary id. Unselected ones are
   * skipped, and creation failures are logged and stored in failedInfos under the same id.
   */
  private void filterSelectedConnectionInfosFromItem(
      GlossaryProjectConfigurationItem item,
      Map<String, ConnectionInfo> createdInfos,
      Map<String, Exception> failedInfos) {
    for (String key : item.getGlossaryIds()) {

      GlossaryConnectionDescriptor descriptor =
          item.getGlossaryConnectionDescriptorById(key);

      if (descriptor.isSelected()) {
        try {
          ConnectionInfo info =
              getGlossaryCreator().provideConnectionInfo(descriptor);
          createdInfos.put(key, info);
        }
        catch (Exception e) {
          LOG.error(e.getMessage(), e);
          failedInfos.put(key, e);
        }
      }
    }
  }

  /**
   * Iterates over an array copy because repaired errors are removed from errors during the loop.
   * For each RECONNECT error, the connector is removed (failures only logged) and then added
   * again. A successful add drops the error, so later marking and removal skip that glossary.
   */
  private boolean fixGlossariesThatNeedsToReconnect(
      List<GlossaryServiceErrorInternal> errors,
      GlossaryRepositoriesProvider repositoriesProvider,
      Map<String, ConnectionInfo> infoMap) {

    boolean someConnectionIsFixed = false;
    GlossaryServiceErrorInternal[] errorsArray =
        errors.toArray(new GlossaryServiceErrorInternal[errors.size()]);

    for (GlossaryServiceErrorInternal glossaryErrorInternal : errorsArray) {
      if (glossaryErrorInternal.getAction() == GlossaryServiceErrorActionType.RECONNECT) {

        ConnectionInfo connectionInfo =
            infoMap.get(glossaryErrorInternal.getGlossaryId());

        boolean connectorReconnected = false;

        try {
          removeConnector(repositoriesProvider, connectionInfo);
        }
        catch (GlossaryServiceException exception) {
          LOG.error(exception.getMessage(), exception);
        }

        try {
          connectorReconnected =
              repositoriesProvider.addConnector(connectionInfo);
        }
        catch (TmException exception) {
          LOG.error(exception.getMessage(), exception);
        }

        if (connectorReconnected) {
          errors.remove(glossaryErrorInternal);
          someConnectionIsFixed = true;
        }
      }
    }

    return someConnectionIsFixed;
  }

  // Recursive method for repairing after TmException `tmException` for
  // `connectionInfo`,
  // `attemptsLeftParameter` groups of recovery methods can be used with it
  private boolean fixSingleException(
      TmException tmException,
      ConnectionInfo connectionInfo,
      GlossaryRepositoriesProvider repositoriesProvider,
      ConnectorProvider connectorProvider,
      boolean connect,
      int attemptsLeftParameter,
      GlossaryExceptionFixer glossaryExceptionFixer,
      ProcessMonitor processMonitor,
      boolean createBackup) throws TmException {

    boolean fixed = false;

    int attemptsLeft = attemptsLeftParameter;

    // The check uses the old value and the recursion gets the decremented one. Starting from 5,
    // the fixer runs at most five times, and a sixth level with 0 rethrows the last TmException.
    if (attemptsLeft-- > 0) {
      try {
        boolean partiallyFixed =
            glossaryExceptionFixer.fixSingleException(
                this,
                tmException,
                connectionInfo,
                processMonitor,
                createBackup);

        // Re-adding the connector is tried only when the caller asked for connection and the fixer
        // reported progress. A TmException from this add also leads to a retry.
        if (connect && partiallyFixed) {
          repositoriesProvider.addConnector(connectionInfo);
        }

        fixed = partiallyFixed;
      }
      catch (GlossaryMigratorServiceException e) {
        LOG.error(e.getMessage(), e);
      } // Add connector failed, try to fix again
      catch (TmException e) {
        LOG.error(e.getMessage(), e);
        // Only the first attempt creates a backup; nested retries pass false.
        boolean shouldCreateBackup = false;
        fixed =
            fixSingleException(
                e,
                connectionInfo,
                repositoriesProvider,
                connectorProvider,
                connect,
                attemptsLeft,
                glossaryExceptionFixer,
                processMonitor,
                shouldCreateBackup);
      }
    }
    else {
      throw tmException;
    }

    return fixed;
  }

  private ActivationSynchronizer getActivationSynchronizer() {
    return _activationSynchronizer;
  }

  /**
   * The app-resources and master-settings services are read by the thread started in activate(),
   * so their accessors and setters synchronize on this instance.
   */
  private synchronized AppResourcesService getAppResourcesService() {
    return _appResourcesService;
  }

  private BrandingService getBrandingService() {
    return _brandingService;
  }

  /**
   * Returns null when the info is null, so the error signature then has no name suffix.
   */
  private String getConnectionInfoNameSafely(ConnectionInfo connectionInfo) {
    return connectionInfo != null ? connectionInfo.getName() : null;
  }

  private GlossaryCreator getGlossaryCreator() {
    return _glossaryCreator;
  }

  private GlossaryExceptionFixerFactory getGlossaryExceptionFixerFactory() {
    return _glossaryExceptionFixerFactory;
  }

  private GlossaryExporter getGlossaryExporter() {
    return _glossaryExporter;
  }

  private GlossaryImporter getGlossaryImporter() {
    return _glossaryImporter;
  }

  private GlossaryRepositoriesProviderFactory getGlossaryRepositoriesProviderFactory() {
    return _glossaryRepositoriesProviderFactory;
  }

  private GlossaryUpdater getGlossaryUpdater() {
    return _glossaryUpdater;
  }

  private synchronized MasterSettingsService getMasterSettingsService() {
    return _masterSettingsService;
  }

  /**
   * Class loader handed to every ClassLoaderReplacer in this class.
   */
  private ClassLoader getSolrClassLoader() {
    return SolrConfigurator.class.getClassLoader();
  }

  private TermHighlighter getTermHighlighter() {
    return _termHighlighter;
  }

  /**
   * Replaces any existing provider on the item with a fresh one and stores it on the item before
   * connecting, so it stays there even when errors are returned. Progress is reported as 30% after
   * connectors are added and 30% after connect. On a multi-failure, the recovery gets a 30%
   * sub-monitor instead.
   */
  private GlossaryServiceResult<GlossaryRepositoryHolder> glossaryConnectInternal(
      final GlossaryProjectConfigurationItem glossaryItem,
      ProcessMonitor monitor,
      final boolean useBatchClient) {
    // Monitor can be null in some cases
    final ProcessMonitor monitorToUse = checkMonitor(monitor);

    return new ClassLoaderReplacer<GlossaryServiceResult<GlossaryRepositoryHolder>>(getSolrClassLoader()) {

      @Override
      public GlossaryServiceResult<GlossaryRepositoryHolder> internallCall() {
        checkProjectConfigurationItem(glossaryItem);

        monitorToUse.started(Messages.getString("GlossaryServiceImpl.10"));

        GlossaryRepositoriesProvider repositoriesProvider =
            glossaryItem.getRepositoriesProvider();

        if (repositoriesProvider != null) {
          LOG.warn("Repositories provider already exists. Deleting it...");
          repositoriesProvider.disconnect();
        }

        ConnectorProvider cp = createConnectorProvider(useBatchClient);

        repositoriesProvider =
            createGlossaryRepositoriesProvider(cp);

        glossaryItem.setRepositoriesProvider(repositoriesProvider);

        Map<String, ConnectionInfo> infoMap =
            new HashMap<String, ConnectionInfo>();
        Map<String, Exception> failed = new HashMap<String, Exception>();
        // Connection infos that cannot be built go to failed right away. addConnectors then adds
        // the ones that fail to register and removes them from infoMap.
        filterSelectedConnectionInfosFromItem(glossaryItem, infoMap, failed);
        addConnectors(repositoriesProvider, infoMap, failed, glossaryItem);

        monitorToUse.donePerc(30, Messages.getString("GlossaryServiceImpl.11"));

        try {
          repositoriesProvider.connect();

          refreshGlossaryDescriptors(repositoriesProvider, glossaryItem,
              infoMap);

          monitorToUse.donePerc(30, Messages.getString("GlossaryServiceImpl.15"));
        }
        catch (TmMultiException e) {
          LOG.error(e.getMessage(), e);

          // The map is keyed by ConnectionInfo.toString(). Recovery removes repaired entries from
          // it, so only unresolved ones are turned into failures by populateFailedMultiExceptions.
          Map<String, TmException> exceptionMap = e.getExceptions();
          recoverMultiException(exceptionMap, infoMap, repositoriesProvider,
              cp, true, monitorToUse.getSubMonitor(30));
          populateFailedMultiExceptions(exceptionMap, infoMap, failed);
        }
        catch (TmException e) {
          throw new GlossaryServiceException(Messages
              .getString("GlossaryServiceImpl.12") + e, e);
        }
        catch (Exception e) {
          throw new GlossaryServiceException(Messages
              .getString("GlossaryServiceImpl.13") + e, e);
        }

        GlossaryServiceResult<GlossaryRepositoryHolder> result = null;

        // With any failure the result has no holder. It carries errors for every failed id,
        // non-CONTINUE glossaries are marked invalid, and RECONNECT ids are listed as
        // disconnected.
        if (!failed.isEmpty()) {

          List<GlossaryServiceErrorInternal> errorList =
              provideGlossaryErrors(failed, infoMap);

          markInvalidGlossary(errorList, glossaryItem);
          result =
              new GlossaryServiceResult<GlossaryRepositoryHolder>(
                  null, convertToGlossaryServiceErrorHolderList(errorList));
          result.setDisconnectedGlossIds(provideGlossaryIdsForReconnect(errorList));
        }
        else {
          result =
              new GlossaryServiceResult<GlossaryRepositoryHolder>(
                  new GlossaryRepositoryHolder(repositoriesProvider));
        }

        monitorToUse.finished(Messages.getString("GlossaryServiceImpl.14"));
        return result;
      }
    }.call();
  }

  /**
   * All or nothing: a failure while building infos, adding connectors or connecting disconnects
   * the new provider and throws. The provider is never stored on an item.
   */
  private GlossaryServiceResult<GlossaryRepositoryHolder> glossaryConnectInternal(
      final List<GlossaryConnectionDescriptor> glossaryDescriptors,
      ProcessMonitor monitor, final boolean useBatchClient) {
    // Monitor can be null in some cases
    final ProcessMonitor monitorToUse = checkMonitor(monitor);

    return new ClassLoaderReplacer<GlossaryServiceResult<GlossaryRepositoryHolder>>(getSolrClassLoader()) {

      @Override
      public GlossaryServiceResult<GlossaryRepositoryHolder> internallCall() {
        monitorToUse.started(Messages.getString("GlossaryServiceImpl.17"));

        ConnectorProvider cp = createConnectorProvider(useBatchClient);

        GlossaryRepositoriesProvider repositoriesProvider =
            createGlossaryRepositoriesProvider(cp);

        try {

          for (GlossaryConnectionDescriptor glossaryDescriptor
              : glossaryDescriptors) {
            ConnectionInfo connectionInfo =
                getGlossaryCreator().provideConnectionInfo(glossaryDescriptor);

            repositoriesProvider.addConnector(connectionInfo);
          }

          monitorToUse.donePerc(30, Messages.getString("GlossaryServiceImpl.18"));

          repositoriesProvider.connect();

          monitorToUse.donePerc(30, Messages.getString("GlossaryServiceImpl.19"));
        }
        catch (Exception e) {
          repositoriesProvider.disconnect();
          throw new GlossaryServiceException(ERROR_DURING_CONNECTION, e);
        }

        monitorToUse.finished(Messages.getString("GlossaryServiceImpl.14"));

        return new GlossaryServiceResult<GlossaryRepositoryHolder>(
            new GlossaryRepositoryHolder(repositoriesProvider));
      }
    }.call();
  }

  /**
   * Passes both write locale levels to the importer. On the first TmFatalVersionException it
   * migrates and retries once. A second one returns a result holding the exception instead of
   * throwing.
   */
  private GlossaryExportImportProcessResult importGlossaryInternal(
      GlossaryConnector connector,
      String importPath,
      GlossaryImportType importType,
      TermImportPolicy policy,
      boolean clearBeforeImport,
      ProcessMonitor monitor,
      boolean reattemptImportGlossary) throws GlossaryServiceException {

    GlossaryExportImportProcessResult exportImportProcessResult = null;
    try {
      exportImportProcessResult = getGlossaryImporter().importGlossary(
          getGlossaryConnectorProcessor(),
          connector,
          importPath,
          importType,
          policy,
          clearBeforeImport,
          SOURCE_WRITE_LOCALE_ACCEPTANCE, TARGET_WRITE_LOCALE_ACCEPTANCE,
          monitor);
    }
    catch (TmFatalVersionException e) {
      if (reattemptImportGlossary) {
        migrateGlossaryAtImport(connector, monitor);
        exportImportProcessResult = importGlossaryInternal(
            connector, importPath, importType,
            policy, clearBeforeImport, monitor, false);
      }
      else {
        // no further attempt: return a result carrying the exception
        exportImportProcessResult = new GlossaryExportImportProcessResult();
        exportImportProcessResult.setException(e);
      }
    }

    return exportImportProcessResult;
  }

  /**
   * Runs on the thread from activate(). A missing service or any other failure is only logged.
   * countDown() sits in finally so that callers blocked in await() are released either way.
   */
  private void initializeSolrConfigurator() {
    try {
      // Set the temporary path here.
      File tmTempDir =
          getAppResourcesService()
              .getTempResourcesProvider()
              .createTempTmDir();

      Integer batchSocketTimeout =
          getMasterSettingsService()
              .getConfiguration(
                  SolrConfig.GLOSSARY_BATCH_SEARCH_TIMEOUT_PROPERTY);

      SolrConfigurator.configureSolr(batchSocketTimeout,
          tmTempDir.getAbsolutePath());
    }
    catch (Exception e) {
      LOG.error(e.getMessage(), e);
    }
    finally {
      getActivationSynchronizer().countDown();
    }
  }

  /**
   * Logs only when debug is on. That is also the only case in which logStart took a real start
   * time.
   */
  private void logConcordanceSearch(long start, List<Term> list) {
    if (LOG.isDebugEnabled()) {
      LOG.debug(String.format("Found %d term hits in glossary",
          (list == null ? 0 : list.size())));
      LOG.debug(String.format("Search took %d ms", (System.currentTimeMillis()
          - start)));
    }
  }

  private void logSearch(long start, List<SegmentTermHit> list) {
    if (LOG.isDebugEnabled()) {
      LOG.debug(String.format("Found %d term hits in glossary",
          (list == null ? 0 : list.size())));
      LOG.debug(String.format("Search took %d ms", (System.currentTimeMillis()
          - start)));
    }
  }

  /**
   * Returns 0 when debug is off, so the clock is read only when the timing will be logged.
   */
  private long logStart() {
    long start = 0;
    if (LOG.isDebugEnabled()) {
      start = System.currentTimeMillis();
    }
    return start;
  }

  /**
   * Errors whose action is CONTINUE, such as timeouts, leave the glossary valid. Every other
   * action marks the descriptor invalid, copies the error message into it and drops the item's
   * connection info for that id.
   */
  private void markInvalidGlossary(
      List<GlossaryServiceErrorInternal> errors,
      GlossaryProjectConfigurationItem item) {

    for (GlossaryServiceErrorInternal glossaryErrorInternal : errors) {
      if (glossaryErrorInternal.getAction() != GlossaryServiceErrorActionType.CONTINUE) {
        String id = glossaryErrorInternal.getGlossaryId();

        item.getGlossaryConnectionDescriptorById(id).setValid(false);
        item.getGlossaryConnectionDescriptorById(id).setErrorMessage(
            glossaryErrorInternal.getGlossaryServiceErrorHolder().getErrorMessage());
        item.removeConnectionInfo(id);
      }
    }
  }

  /**
   * Migrates the glossary at the descriptor's URL with its name and locales. Migration failures
   * become GlossaryServiceException.
   */
  private void migrateGlossary(GlossaryConnectionDescriptor data,
      ProcessMonitor monitor) {
    try {
      getGlossaryMigratorService().migrateGlossaries(
          getGlossaryConnectorProcessor(), data.getUrl(),
          data.getSymbolicName(), monitor, data.getSourceLocale(),
          data.getTargetLocale(), getBrandingService().getUserAgentInfo());
      return;
    }
    catch (TmException | GlossaryMigratorServiceException ex) {
      throw new GlossaryServiceException(UNABLE_TO_CONNECT_TO_TERMINOLOGY, ex);
    }
  }

  /**
   * Requires a GlossaryConnectorImpl whose connection info is a LocalSolrGlossaryConnectionInfo,
   * because both casts are unchecked. Path, name, locales and user agent all come from that info.
   */
  private void migrateGlossaryAtImport(GlossaryConnector connector,
      ProcessMonitor monitor) {
    GlossaryConnectorImpl glossaryConnectorImpl =
        (GlossaryConnectorImpl) connector;
    LocalSolrGlossaryConnectionInfo connInfo =
        (LocalSolrGlossaryConnectionInfo) glossaryConnectorImpl
        .getConnectionInfo();

    try {
      getGlossaryMigratorService().migrateGlossaries(
          getGlossaryConnectorProcessor(), connInfo.getPath(),
          connInfo.getName(), monitor, connInfo.getSource(),
          connInfo.getTarget(), connInfo.getUserAgent());
      return;
    }
    catch (TmException | GlossaryMigratorServiceException ex) {
      throw new GlossaryServiceException(UNABLE_TO_CONNECT_TO_TERMINOLOGY, ex);
    }
  }

  /**
   * Resolves the connector's info through the processor and requires it to be a local Solr info to
   * get the path. The locales come from the export call.
   */
  private void migrateGlossaryInExport(GlossaryConnector connector,
      Locale sourceLocale, Locale targetLocale, ProcessMonitor processMonitor) {
    try {
      ConnectionInfo connectionInfo =
          getGlossaryConnectorProcessor().getConnectionInfo(connector);
      String terminologyName = connectionInfo.getName();
      String terminologyLocation =
          ((LocalSolrGlossaryConnectionInfo) connectionInfo).getPath();

      getGlossaryMigratorService().migrateGlossaries(
          getGlossaryConnectorProcessor(), terminologyLocation, terminologyName,
          processMonitor, sourceLocale, targetLocale, getBrandingService()
              .getUserAgentInfo());

      return;
    }
    catch (TmException | GlossaryMigratorServiceException ex) {
      throw new GlossaryServiceException(
          GlossaryServiceImpl.UNABLE_TO_CONNECT_TO_TERMINOLOGY, ex);
    }
  }

  /**
   * Unlike export and import, a second TmFatalVersionException after migration throws
   * GlossaryServiceException instead of returning a result.
   */
  private GlossaryConnectionDescriptor openDescriptorInternal(
      GlossaryConnectionDescriptor data,
      boolean connectInd,
      ProcessMonitor monitor,
      boolean reattemptOpenDesc) {
    GlossaryConnectionDescriptor connectionDescriptor = null;

    try {
      connectionDescriptor =
          getGlossaryCreator().openGlossaryDescriptor(
              data,
              connectInd,
              getGlossaryConnectorProcessor(),
              monitor);
    }
    catch (TmFatalVersionException e) {
      if (!reattemptOpenDesc) {
        throw new GlossaryServiceException(UNABLE_TO_CONNECT_TO_TERMINOLOGY, e);
      }
      migrateGlossary(data, monitor);
      connectionDescriptor =
          openDescriptorInternal(data, connectInd, monitor, false);
    }

    return connectionDescriptor;
  }

  /**
   * Translates the multi-exception map, keyed by ConnectionInfo.toString(), into glossary ids. For
   * example, infoMap {g1→A} and multi {A.toString()→ex} put g1→ex into failed. Exceptions for
   * infos missing from infoMap are ignored.
   */
  private void populateFailedMultiExceptions(Map<String, TmException> multi,
      Map<String, ConnectionInfo> infoMap, Map<String, Exception> failed) {

    for (Iterator<Entry<String, ConnectionInfo>> infoMapSetIterator =
        infoMap.entrySet().iterator(); infoMapSetIterator.hasNext();) {
      Entry<String, ConnectionInfo> entry =
          infoMapSetIterator.next();
      ConnectionInfo connectionInfo = entry.getValue();
      String id = entry.getKey();
      TmException tmException =
          multi.get(connectionInfo.toString());

      if (tmException != null) {
        // This connection has failed
        failed.put(id, tmException);
      }
    }
  }

  /**
   * Only TmMultiException is handled; any other page error throws. Connection infos are rebuilt
   * from the item's selected descriptors to map the per-connection exceptions back to glossary
   * ids.
   */
  private GlossaryServiceResult<List<Term>> processErrorResult(
      TmException exception,
      GlossaryProjectConfigurationItem item,
      GlossaryOptionsConfigurationItem optionsItem,
      String keywords, QueryMatchLocation matchLocation,
      int attemptsLeftParameter, Locale sourceLocale, Locale targetLocale) {
    LOG.error(exception.getMessage(), exception);

    if (exception instanceof TmMultiException) {
      TmMultiException e = (TmMultiException) exception;
      Map<String, TmException> exceptionMap = e.getExceptions();

      Map<String, ConnectionInfo> infoMap =
          new HashMap<String, ConnectionInfo>();
      Map<String, Exception> failed =
          new HashMap<String, Exception>(
              exceptionMap.size());

      filterSelectedConnectionInfosFromItem(item, infoMap, failed);
      populateFailedMultiExceptions(exceptionMap, infoMap, failed);
      List<GlossaryServiceErrorInternal> glossaryErrorsList =
          provideGlossaryErrors(failed, infoMap);

      GlossaryServiceResult<List<Term>> result;
      // Pre-decrement: a search entered with 1 goes straight to the disconnect branch.
      if (--attemptsLeftParameter > 0) {
        // processInvalidGlossaries removes repaired RECONNECT errors from the list. The errors and
        // reconnect ids attached below therefore cover only glossaries still failing.
        boolean someConnectionIsFixed =
            processInvalidGlossaries(item, glossaryErrorsList, infoMap,
                item.getRepositoriesProvider());
        if (someConnectionIsFixed) {
          result =
              concordanceSearchInternal(item, optionsItem, keywords,
                  matchLocation,
                  attemptsLeftParameter, sourceLocale, targetLocale);
          result.setDisconnectedGlossIds(provideGlossaryIdsForReconnect(glossaryErrorsList));
        }
        else {
          List<GlossaryServiceErrorHolder> glossaryErrors =
              convertToGlossaryServiceErrorHolderList(glossaryErrorsList);
          result =
              new GlossaryServiceResult<List<Term>>(
                  new ArrayList<Term>(), glossaryErrors);
          result.setDisconnectedGlossIds(provideGlossaryIdsForReconnect(glossaryErrorsList));
        }
        result.addErrors(convertToGlossaryServiceErrorHolderList(glossaryErrorsList));
      }
      else {  // no more attempts left
        // Out of attempts: the failing glossaries are disconnected and the caller gets an empty
        // term list, the errors and the general disconnect message.
        LOG.warn("No more attempts left for concordanceSearchInternal");
        List<GlossaryServiceErrorHolder> glossaryErrors =
            convertToGlossaryServiceErrorHolderList(glossaryErrorsList);
        disconnectInvalidGlossaries(item, infoMap, glossaryErrorsList);
        result =
            new GlossaryServiceResult<List<Term>>(
                new ArrayList<Term>(), glossaryErrors);
        result.setGeneralErrorMessage(GLOSSARY_DISCONNECT_MESSAGE_VIEWABLE);
        result.setDisconnectedGlossIds(provideGlossaryIdsForReconnect(glossaryErrorsList));
      }

      return result;
    }

    throw new GlossaryServiceException("Error searching glossary", exception);
  }

  /**
   * The order matters: reconnect repairs run first so that repaired glossaries leave the list
   * before the rest are marked invalid and removed from the provider. Returns whether at least one
   * reconnect succeeded.
   */
  private boolean processInvalidGlossaries(
      GlossaryProjectConfigurationItem item,
      List<GlossaryServiceErrorInternal> errorList,
      Map<String, ConnectionInfo> infoMap,
      GlossaryRepositoriesProvider repositoriesProvider) {

    boolean someConnectionInfosFixed = false;
    if (!errorList.isEmpty()) {
      someConnectionInfosFixed =
          fixGlossariesThatNeedsToReconnect(errorList, repositoriesProvider,
              infoMap);

      markInvalidGlossary(errorList, item);

      removeInvalidGlossaryFromRepository(errorList, repositoriesProvider,
          infoMap);
    }

    return someConnectionInfosFixed;
  }

  /**
   * Network, remote-server and unrecognised IO errors are treated as reconnectable. A missing
   * server and rejected credentials or permissions disconnect.
   */
  private GlossaryServiceErrorActionType processTmIoException(Exception e) {
    GlossaryServiceErrorActionType action = null;
    if (e instanceof TmNetworkException) {
      action = GlossaryServiceErrorActionType.RECONNECT;
    }
    else if (e instanceof TmRemoteServerException) {
      action = GlossaryServiceErrorActionType.RECONNECT;
    }
    else if (e instanceof TmServerNotFoundIoException) {
      action = GlossaryServiceErrorActionType.DISCONNECT;
    }
    else if (e instanceof TmUnauthorizedIoException) {
      action = GlossaryServiceErrorActionType.DISCONNECT;
    }
    else if (e instanceof TmUnauthenticatedIoException) {
      action = GlossaryServiceErrorActionType.DISCONNECT;
    }
    else {
      action = GlossaryServiceErrorActionType.RECONNECT;
    }
    return action;
  }

  /**
   * An unknown id throws at once. Any failure in the lookup that follows, including a null
   * component provider, surfaces as the "Invalid glossary id" GlossaryServiceException with the
   * cause attached.
   */
  private IGlossaryComponentProvider provideComponentProvider(
      GlossaryProjectConfigurationItem item, String glossaryId) {
    ConnectionInfo connectionInfo = item.getConnectionInfo(glossaryId);
    if (connectionInfo == null) {
      throw new GlossaryServiceException(String.format(
          "\"%s\" is unknown glossaryId", glossaryId));
    }

    try {
      IGlossaryComponentProvider componentProvider =
          item.getRepositoriesProvider()
              .getComponentProvider(connectionInfo);

      if (componentProvider == null) {
        throw new GlossaryServiceException("Null IGlossaryComponentProvider");
      }

      return componentProvider;
    }
    catch (Exception e) {
      throw new GlossaryServiceException("Invalid glossary id (null connector)",
          e);
    }
  }

  /**
   * Fills infoMap, an out parameter, with infos for the item's selected glossaries, and returns
   * the ids that failed: either while building their info or inside the multi-exception.
   */
  private Map<String, Exception> provideFailed(TmMultiException e,
                                               GlossaryProjectConfigurationItem item,
                                               Map<String, ConnectionInfo> infoMap) {
    Map<String, TmException> exceptionMap = e.getExceptions();
    Map<String, Exception> failed = new HashMap<String, Exception>(exceptionMap.size());
    filterSelectedConnectionInfosFromItem(item, infoMap, failed);
    populateFailedMultiExceptions(exceptionMap, infoMap, failed);
    return failed;
  }

  /**
   * Produces one error per failed id. An id whose connection info could not be built has no entry
   * in the map, so its signature carries no connection name.
   */
  private List<GlossaryServiceErrorInternal> provideGlossaryErrors(
      Map<String, Exception> failed,
      Map<String, ConnectionInfo> connectioniInfoMap) {
    List<GlossaryServiceErrorInternal> errorList =
        new ArrayList<GlossaryServiceErrorInternal>();
    for (Entry<String, Exception> entry : failed.entrySet()) {

      Exception e = entry.getValue();

      GlossaryServiceErrorInternal errorHolder =
          convertToErrorHolder(e, entry.getKey(),
              connectioniInfoMap.get(entry.getKey()));

      errorList.add(errorHolder);
    }
    return errorList;
  }

  /**
   * Collects only RECONNECT ids. For example, [g1 RECONNECT, g2 DISCONNECT] gives {g1}, and a null
   * or empty list gives an empty set.
   */
  private Set<String> provideGlossaryIdsForReconnect(List<GlossaryServiceErrorInternal> glossErrorsList) {
    Set<String> glossIds = new HashSet<>();
    if (CollectionUtils.isNotEmpty(glossErrorsList)) {
      glossErrorsList.forEach(error -> {
        String glossaryId = (Objects.equals(error.getAction(), GlossaryServiceErrorActionType.RECONNECT) ?
            error.getGlossaryId() : null);
        CollectionUtils.addIgnoreNull(glossIds, glossaryId);
      });
    }

    return glossIds;
  }

  /**
   * Progress is counted in units, one per exception. Each failing connection gets a fresh fixer
   * and starts with a backup. When repair fails, the latest exception replaces the entry in multi;
   * a repaired entry is removed. multi ends up holding only unresolved connections.
   */
  private void recoverMultiException(Map<String, TmException> multi,
      Map<String, ConnectionInfo> infoMap,
      GlossaryRepositoriesProvider repositoriesProvider,
      ConnectorProvider connectorProvider,
      boolean connect,
      ProcessMonitor processMonitor) {

    processMonitor.setRemainingUnits(multi.size());

    for (Entry<String, ConnectionInfo> entry : infoMap.entrySet()) {
      ConnectionInfo connectionInfo = entry.getValue();
      String connectionInfoKey = connectionInfo.toString();
      TmException tmException = multi.get(connectionInfoKey);

      boolean fixed = false;
      if (tmException != null) {
        processMonitor.doneUnits(1, Messages
            .getString("GlossaryServiceImpl.16")
            + tmException.getLocalizedMessage());
        GlossaryExceptionFixer glossaryExceptionFixer =
            getGlossaryExceptionFixerFactory().createFixer();

        try {
          boolean createBackup = true;
          fixed =
              fixSingleException(tmException, connectionInfo,
                  repositoriesProvider, connectorProvider, connect,
                  EXCEPTION_RECOVERY_ATTEMPTS, glossaryExceptionFixer,
                  processMonitor, createBackup);
        }
        catch (TmException e) {
          LOG.error(e.getMessage(), e);
          multi.put(connectionInfoKey, e);
        }

        if (fixed) {
          multi.remove(connectionInfoKey);
        }
      }
    }
  }

  // Checks whether repository is "ReadOnly" and updates glossary descriptors
  private void refreshGlossaryDescriptors(GlossaryRepositoriesProvider repositoryProvider,
                                          GlossaryProjectConfigurationItem glossaryItem,
                                          Map<String, ConnectionInfo> selectedGlossariesConnectionInfo) {
    for (GlossaryConnectionDescriptor glossaryDescriptor : glossaryItem.getGlossaryConnectionDescriptors()) {
      // Only writable descriptors are checked, so a read-only flag is never cleared here.
      // Descriptors with no info in the selected map, or with no server info, keep their flag.
      if (!glossaryDescriptor.isReadOnly()) {
        String glossaryId = glossaryDescriptor.getGlossaryId();

        ConnectionInfo connectionInfo =
            selectedGlossariesConnectionInfo.get(glossaryId);

        if (connectionInfo != null) {
          ServerInfo serverInfo = repositoryProvider.getServerInfo(connectionInfo);
          if (serverInfo != null) {
            glossaryDescriptor.setReadOnly(serverInfo.isReadOnly());
          }
        }
      }
    }
  }

  /**
   * Rebuilds the connection info from the descriptor's current values to remove it. The item's
   * stored info is dropped only after the provider removal succeeds.
   */
  private void
      removeConnector(GlossaryProjectConfigurationItem item,
          GlossaryConnectionDescriptor connectionDescriptor) {
    GlossaryRepositoriesProvider repositoriesProvider =
        checkItemAndGetProvider(item);
    if (repositoriesProvider != null && connectionDescriptor != null) {

      try {
        ConnectionInfo connectionInfo =
            getGlossaryCreator()
                .provideConnectionInfo(connectionDescriptor);
        repositoriesProvider.removeConnector(connectionInfo);

        item.removeConnectionInfo(connectionDescriptor.getGlossaryId());
      }
      catch (TmException e) {
        LOG.error(e.getMessage(), e);
        throw new GlossaryServiceException(e.getMessage());
      }
    }
  }

  /**
   * Removes the connector only when the provider returns server info for it. Provider errors
   * become GlossaryServiceException.
   */
  private void
      removeConnector(GlossaryRepositoriesProvider provider, ConnectionInfo info) {
    try {
      ServerInfo serverInfo = provider.getServerInfo(info);

      if (serverInfo != null) {
        provider.removeConnector(info);
      }
    }
    catch (TmException e) {
      LOG.error(e.getMessage(), e);
      throw new GlossaryServiceException("removing connector failed");
    }
  }

  /**
   * Removes the connector of every non-CONTINUE error that has an info in infoMap. The first
   * removal failure throws and stops the loop.
   */
  private void removeInvalidGlossaryFromRepository(
      List<GlossaryServiceErrorInternal> errors,
      GlossaryRepositoriesProvider repositoryProvider,
      Map<String, ConnectionInfo> infoMap) {

    for (GlossaryServiceErrorInternal errorHolder : errors) {

      if (errorHolder.getAction() != GlossaryServiceErrorActionType.CONTINUE) {

        ConnectionInfo connectionInfo =
            infoMap.get(errorHolder.getGlossaryId());
        if (connectionInfo != null) {
          try {
            repositoryProvider.removeConnector(connectionInfo);
          }
          catch (TmException e) {
            LOG.error(e.getMessage(), e);
            throw new GlossaryServiceException(
                "Removing invalid connector failed");
          }
        }
      }
    }
  }

  /**
   * In case of error for one of glossaries, GlossaryServiceResult with resulting list of hits and errors for all glossaries will be returned.
   * Otherwise (empty list of errors) GlossaryServiceResult with list of hits only.
   */
  private GlossaryServiceResult<List<XliffSegmentTermHitsHolder>> searchSegmentBatchInternal(
      GlossaryProjectConfigurationItem item,
      GlossaryOptionsConfigurationItem optionsItem,
      List<XliffSegment> xliffSegments,
      int attemptsLeftParameter,
      CachedGlossaryRepositoriesProvider repositoriesProvider) {

    // The query is built outside the try block, so an empty segment list throws
    // IndexOutOfBoundsException to the caller without wrapping.
    BatchSegmentSearchQuery batchQuery =
        createBatchQuery(optionsItem, xliffSegments);
    GlossaryServiceResult<List<XliffSegmentTermHitsHolder>> result;
    try {
      long startTime = System.currentTimeMillis();
      // Searches through the cached provider passed in rather than the item's provider, which the
      // batch-client case can replace.
      List<SegmentTermHit> allTermHits =
          repositoriesProvider.batchSegmentTermsSearch(batchQuery);

      if (LOG.isDebugEnabled()) {
        long duration = System.currentTimeMillis() - startTime;
        LOG.debug(String.format(
            "Batch search for %d segments lasted %d milliseconds",
            xliffSegments.size(),
            duration));
      }

      List<XliffSegmentTermHitsHolder> segmentsWithHits =
          collectSortedSegmentHits(allTermHits);
      result =
          new GlossaryServiceResult<List<XliffSegmentTermHitsHolder>>(segmentsWithHits);
    }
    catch (TmMultiException e) {
      LOG.error(e.getMessage(), e);

      Map<String, ConnectionInfo> infoMap = new HashMap<String, ConnectionInfo>();

      Map<String, Exception> failed = provideFailed(e, item, infoMap);
      List<GlossaryServiceErrorInternal> glossaryErrorsList =
          provideGlossaryErrors(failed, infoMap);

      // Same budget rule as the other searches: five runs at most. A successful retry returns the
      // hits of the later call with this round's remaining errors added.
      if (--attemptsLeftParameter > 0) {
        boolean fixedConnectionsExists =
            processInvalidGlossaries(item, glossaryErrorsList, infoMap,
                repositoriesProvider);
        if (fixedConnectionsExists) {
          result =
              searchSegmentBatchInternal(item, optionsItem, xliffSegments,
                  attemptsLeftParameter, repositoriesProvider);
          result.setDisconnectedGlossIds(provideGlossaryIdsForReconnect(glossaryErrorsList));
        }
        else {
          List<GlossaryServiceErrorHolder> glossaryErrors =
              convertToGlossaryServiceErrorHolderList(glossaryErrorsList);
          result =
              new GlossaryServiceResult<List<XliffSegmentTermHitsHolder>>(
                  new ArrayList<XliffSegmentTermHitsHolder>(),
                  glossaryErrors);
          result.setDisconnectedGlossIds(provideGlossaryIdsForReconnect(glossaryErrorsList));
        }
        result.addErrors(convertToGlossaryServiceErrorHolderList(glossaryErrorsList));
      }
      else { // no more attempts left
        LOG.warn("No more attempts left for searchSegmentBatchInternal");
        List<GlossaryServiceErrorHolder> glossaryErrors =
            convertToGlossaryServiceErrorHolderList(glossaryErrorsList);
        disconnectInvalidGlossaries(item, infoMap, glossaryErrorsList);
        result =
            new GlossaryServiceResult<List<XliffSegmentTermHitsHolder>>(
                new ArrayList<XliffSegmentTermHitsHolder>(),
                glossaryErrors);
        result.setGeneralErrorMessage(GLOSSARY_DISCONNECT_MESSAGE_VIEWABLE);
        result.setDisconnectedGlossIds(provideGlossaryIdsForReconnect(glossaryErrorsList));
      }
    }
    catch (TmInterruptedException e) {
      // An interrupted batch yields a null result, whereas the single-segment search returns an
      // empty list in that case.
      result = null;
      LOG.error(e.getMessage(), e);
    }
    catch (Exception e) {
      throw new GlossaryServiceException(ERROR_SEARCHING_GLOSSARY
          + e);
    }

    return result;
  }

  /**
   * In case of error for one of glossaries. GlossaryServiceResult with resulting list of hits and errors for all glossaries will be returned.
   * Otherwise (empty list of errors) GlossaryServiceResult with list of hits only.
   */
  private GlossaryServiceResult<List<SegmentTermHit>> segmentSearchInternal(
      GlossaryProjectConfigurationItem item,
      GlossaryOptionsConfigurationItem optionsItem, XliffSegment segment,
      int attemptsLeftParameter) {
    // Starts as null so that an interrupted search falls through to the empty result created at
    // the end.
    GlossaryServiceResult<List<SegmentTermHit>> result = null;

    try {
      long start = logStart();
      GlossaryRepositoriesProvider repositoriesProvider =
          item.getRepositoriesProvider();

      SegmentSearchQuery query = new SegmentSearchQuery();

      query.setSourceAcceptLocale(segment.getSourceLocale());
      query.setTargetAcceptLocale(segment.getTargetLocale());
      query.setSegment(segment);
      query.setMaxResults(optionsItem.getMaxResultSize());
      query.setFuzzySearchEnabled(optionsItem.isIncludeFuzzyMatches());
      // Case-only differences are reported as fuzzy unless the options say to ignore case in
      // highlights.
      query.setMarkCaseDiffFuzzy(!optionsItem.isIgnoreCaseTermHighlights());

      // Required to set location to source since we mark matches by offset
      // relative to source segment
      query.setLocation(QueryMatchLocation.SOURCE);
      List<SegmentTermHit> termHits =
          repositoriesProvider.searchSegmentTerms(query);
      // Sorted by start offset in the source segment.
      sortSegmentTermHits(termHits);
      result = new GlossaryServiceResult<List<SegmentTermHit>>(termHits);

      logSearch(start, termHits);
    }
    catch (TmMultiException e) {
      LOG.error(e.getMessage(), e);
      Map<String, ConnectionInfo> infoMap = new HashMap<String, ConnectionInfo>();

      Map<String, Exception> invalidConnectionInfos =
          provideFailed(e, item, infoMap);
      List<GlossaryServiceErrorInternal> glossaryErrorsList =
          provideGlossaryErrors(invalidConnectionInfos, infoMap);

      // Pre-decrement: starting from 5, this allows four retries before the final disconnect
      // branch.
      if (--attemptsLeftParameter > 0) {
        boolean fixedConnectionsExists =
            processInvalidGlossaries(item, glossaryErrorsList, infoMap,
                item.getRepositoriesProvider());
        if (fixedConnectionsExists) {
          result =
              segmentSearchInternal(item, optionsItem, segment,
                  attemptsLeftParameter);
          result.setDisconnectedGlossIds(provideGlossaryIdsForReconnect(glossaryErrorsList));
        }
        else {
          List<GlossaryServiceErrorHolder> glossaryErrors =
              convertToGlossaryServiceErrorHolderList(glossaryErrorsList);
          result =
              new GlossaryServiceResult<List<SegmentTermHit>>(
                  new ArrayList<SegmentTermHit>(), glossaryErrors);
          result.setDisconnectedGlossIds(provideGlossaryIdsForReconnect(glossaryErrorsList));
        }
        result.addErrors(convertToGlossaryServiceErrorHolderList(glossaryErrorsList));
      }
      else { // no more attempts left
        LOG.warn("No more attempts left for segmentSearchInternal");
        List<GlossaryServiceErrorHolder> glossaryErrors =
            convertToGlossaryServiceErrorHolderList(glossaryErrorsList);
        disconnectInvalidGlossaries(item, infoMap, glossaryErrorsList);
        result =
            new GlossaryServiceResult<List<SegmentTermHit>>(
                new ArrayList<SegmentTermHit>(), glossaryErrors);
        result.setGeneralErrorMessage(GLOSSARY_DISCONNECT_MESSAGE_VIEWABLE);
        result.setDisconnectedGlossIds(provideGlossaryIdsForReconnect(glossaryErrorsList));
      }
    }
    catch (TmInterruptedException e) {
      LOG.error(e.getMessage(), e);
    }
    catch (Exception e) {
      LOG.error(e.getMessage(), e);
      throw new GlossaryServiceException(ERROR_SEARCHING_GLOSSARY
          + e);
    }
    // Reached with null only after a TmInterruptedException. The caller then gets an empty hit
    // list with no errors.
    if (result == null) {
      result = new GlossaryServiceResult<List<SegmentTermHit>>(
          new ArrayList<SegmentTermHit>());
    }
    return result;
  }

  /**
   * Searches one plain text as a single-value TextQuery. Case differences are never flagged, and
   * no recovery is tried. Any failure becomes GlossaryServiceException with its cause.
   */
  private GlossaryServiceResult<List<SegmentTermHit>> segmentSearchInternal(
      GlossaryRepositoryHolder repositoryHolder,
      GlossarySearchConfiguration searchConfiguration,
      String segmentText, Locale sourceLocale, Locale targetLocale) {

    try {
      long start = logStart();

      GlossaryRepositoriesProvider repositoriesProvider =
          repositoryHolder.getRepositoriesProvider();

      TextQuery query = new TextQuery();
      query.setSourceAcceptLocale(sourceLocale);
      query.setTargetAcceptLocale(targetLocale);

      List<String> segmentTexts = new ArrayList<String>();
      segmentTexts.add(segmentText);

      query.setValues(segmentTexts);
      query.setMaxResults(searchConfiguration.getMaxResultSize());
      query.setFuzzy(searchConfiguration.isIncudeFuzzyMatches());
      query.setMarkCaseDiffFuzzy(false);

      // Required to set location to source since we mark matches by offset
      // relative to source segment
      query.setLocation(QueryMatchLocation.SOURCE);

      List<SegmentTermHit> termHits =
          repositoriesProvider.searchSegmentTerms(query);
      sortSegmentTermHits(termHits);

      GlossaryServiceResult<List<SegmentTermHit>> result =
          new GlossaryServiceResult<List<SegmentTermHit>>(termHits);

      logSearch(start, termHits);

      return result;
    }
    catch (Exception e) {
      throw new GlossaryServiceException("Error during glossary search.", e);
    }
  }

  private synchronized void setAppResourcesService(
      AppResourcesService appResourcesService) {
    _appResourcesService = appResourcesService;
  }

  private void setBrandingService(BrandingService brandingService) {
    _brandingService = brandingService;
  }

  private void setGlossaryExceptionFixerFactory(
      GlossaryExceptionFixerFactory glossaryExceptionFixerFactory) {
    _glossaryExceptionFixerFactory = glossaryExceptionFixerFactory;
  }

  private void setGlossaryMigratorService(
      GlossaryMigratorService glossaryMigratorService) {
    _glossaryMigratorService = glossaryMigratorService;
  }

  private synchronized void setMasterSettingsService(
      MasterSettingsService masterSettingsService) {
    _masterSettingsService = masterSettingsService;
  }

  /**
   * Orders hits by ascending range offset. For example, offsets 12 and 3 compare as 9, so 3 comes
   * first, and the stable sort keeps hits with equal offsets in their original order.
   */
  private void sortSegmentTermHits(List<SegmentTermHit> segmentTermHits) {
    Collections.sort(segmentTermHits,
        (o1, o2) -> o1.getRange().getOffset() - o2.getRange().getOffset());
  }

  /**
   * Starts Solr configuration on a new thread and returns at once. Public methods block in await()
   * until that thread finishes.
   */
  protected void activate() {
    new Thread(this::initializeSolrConfigurator).start();
  }

  protected void addBrandingService(final BrandingService service) {
    setBrandingService(service);
  }

  protected void addGlossaryMigratorService(
                                            GlossaryMigratorService glossaryMigratorService) {
    this.setGlossaryMigratorService(glossaryMigratorService);
  }

  protected void addMasterSettingsService(final MasterSettingsService service) {
    setMasterSettingsService(service);
  }

  /**
   * The equality check keeps the removal of an older reference from clearing a newer binding.
   */
  protected void removeBrandingService(final BrandingService service) {
    if (service.equals(getBrandingService())) {
      setBrandingService(null);
    }
  }

  protected void
      removeGlossaryMigratorService(GlossaryMigratorService glossaryMigratorService) {
    if (glossaryMigratorService.equals(getGlossaryMigratorService())) {
      this.setGlossaryMigratorService(null);
    }
  }

  protected void
      removeMasterSettingsService(final MasterSettingsService service) {
    if (service.equals(getMasterSettingsService())) {
      setMasterSettingsService(null);
    }
  }

  /**
   * These setters replace collaborators after construction. They are the only way to swap the
   * creator, exporter or importer, which the constructor always creates itself.
   */
  protected void setGlossaryConnectorProcessor(GlossaryConnectorProcessor glossaryConnectorProcessor) {
    _glossaryConnectorProcessor = glossaryConnectorProcessor;
  }

  protected void setGlossaryCreator(GlossaryCreator glossaryCreator) {
    _glossaryCreator = glossaryCreator;
  }

  protected void setGlossaryExporter(GlossaryExporter glossaryExporter) {
    _glossaryExporter = glossaryExporter;
  }

  protected void setGlossaryImporter(GlossaryImporter glossaryImporter) {
    _glossaryImporter = glossaryImporter;
  }

  protected void setGlossaryUpdater(GlossaryUpdater glossaryUpdater) {
    _glossaryUpdater = glossaryUpdater;
  }

  protected void setTermHighlighter(TermHighlighter termHighlighter) {
    _termHighlighter = termHighlighter;
  }
}
