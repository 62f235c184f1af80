/*
 * Imports a WF blacklist file into a Solr-backed blacklist and collects every recoverable failure
 * on one BlacklistExportImportProcessResult. After the arguments are checked, the steps run in
 * order: connect (1% of the progress), validate the file (19%), build a reader, and build a Solr
 * importer configuration whose connector is created under the Solr bundle's class loader. The
 * blacklist is then optionally cleared and the import run, with progress derived from the
 * validated item count. Once an error is on the result, the later steps check it and skip their
 * work, though the processor is still disconnected at the end. The migration flag only prefixes
 * every progress message with a migration text.
 */
package org.brarimex.editor.blacklist.services.impl;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.brarimex.editor.blacklist.services.BlacklistConnector;
import org.brarimex.editor.blacklist.services.BlacklistConnectorProcessor;
import org.brarimex.editor.blacklist.services.BlacklistImportType;
import org.brarimex.editor.blacklist.services.BlacklistTermImportPolicy;
import org.brarimex.editor.blacklist.services.importexport.BlacklistExportImportProcessResult;
import org.brarimex.editor.commons.process.DummyProcessMonitor;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.ClassLoaderReplacer;
import org.brarimex.editor.solr.SolrConfigurator;
import org.brarimex.foundation3.importer.ImportStatistics;
import org.brarimex.foundation3.io.model.FileStatus;
import org.brarimex.foundation3.io.utils.FileUtils;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.TmFatalVersionException;
import org.brarimex.tm3.api.blacklist.IBlacklistConnector;
import org.brarimex.tm3.importer.IImporter;
import org.brarimex.tm3.importer.model.ImportResult;
import org.brarimex.tm3.importer.model.ImporterOptions;
import org.brarimex.tm3.importer.preprocessor.impl.DefaultUpdatePreprocessor;
import org.brarimex.tm3.solr.BaseSolrConnector;
import org.brarimex.tm3.solr.SolrConnectorProvider;
import org.brarimex.tm3.solr.blacklist.model.LocalSolrBlacklistConnectionInfo;
import org.brarimex.tm3.solr.importer.adapter.factory.ImporterFactory;
import org.brarimex.tm3.solr.importer.model.SolrImporterConfiguration;
import org.brarimex.tm3.solr.importer.reader.blacklist.WfBlacklistReader;
import org.brarimex.tm3.solr.importer.validator.impl.WfBlacklistValidator;

public class BlacklistImporter {

  /**
   * Prepended to each monitor message, including the importer's own messages, when the import runs
   * for migration.
   */
  private static final String MIGRATION_MESSAGE = Messages.getString("BlacklistImporter.3"); //$NON-NLS-1$

  protected static final String IMPORTING_BLACKLIST_MONITOR_VIEWABLE;

  protected static final String PARAM_CONNECTOR_NULL = "Parameter connector is null."; //$NON-NLS-1$

  protected static final String PARAM_IMPORT_TYPE_INVALID = "Parameter importType is invalid."; //$NON-NLS-1$

  protected static final String PARAM_IMPORT_TYPE_NULL = "Parameter importType is null."; //$NON-NLS-1$

  protected static final String PREPARING_BLACKLIST_MONITOR_VIEWABLE;

  protected static final String VALIDATING_MONITOR_VIEWABLE;

  static {

    PREPARING_BLACKLIST_MONITOR_VIEWABLE = Messages.getString("BlacklistImporter.0"); //$NON-NLS-1$
    VALIDATING_MONITOR_VIEWABLE = Messages.getString("BlacklistImporter.1"); //$NON-NLS-1$
    IMPORTING_BLACKLIST_MONITOR_VIEWABLE = Messages.getString("BlacklistImporter.2"); //$NON-NLS-1$
  }

  /**
   * Normal entry point, identical to importBlacklistForMigration except for the message prefix.
   */
  public BlacklistExportImportProcessResult importBlacklist(BlacklistConnectorProcessor connectorProcessor,
      BlacklistConnector connector, String importPath, BlacklistImportType importType,
      BlacklistTermImportPolicy policy, boolean clearBeforeImport, ProcessMonitor processMonitor)
      throws TmFatalVersionException {

    boolean invokedFromMigration = false;

    return importBlacklistInternal(connectorProcessor, connector, importPath, importType, policy, clearBeforeImport,
        processMonitor, invokedFromMigration);
  }

  public BlacklistExportImportProcessResult importBlacklistForMigration(
      BlacklistConnectorProcessor connectorProcessor, BlacklistConnector connector, String importPath,
      BlacklistImportType importType, BlacklistTermImportPolicy policy, boolean clearBeforeImport,
      ProcessMonitor processMonitor) throws TmFatalVersionException {

    boolean invokedFromMigration = true;

    return importBlacklistInternal(connectorProcessor, connector, importPath, importType, policy, clearBeforeImport,
        processMonitor, invokedFromMigration);
  }

  /**
   * Rejects a null connector, a null type and any type other than WF with unchecked
   * IllegalArgumentExceptions. This happens before any monitoring or connection, so nothing has to
   * be undone.
   */
  private void checkImportParameters(BlacklistConnector connector, BlacklistImportType importType)

  {
    if (connector == null) {
      throw new IllegalArgumentException(PARAM_CONNECTOR_NULL);
    }

    if (importType == null) {
      throw new IllegalArgumentException(PARAM_IMPORT_TYPE_NULL);
    } else if (importType != BlacklistImportType.WF) {
      throw new IllegalArgumentException(PARAM_IMPORT_TYPE_INVALID);
    }
  }

  /**
   * Removes every existing term only when the caller asked for a clean import.
   */
  private void clearIfNecessary(BlacklistConnectorProcessor connectorProcessor, BlacklistConnector connector,
      boolean clearBeforeImport) {

    if (clearBeforeImport) {

      connectorProcessor.removeAllTerms(connector);
    }
  }

  /**
   * Runs inside a ClassLoaderReplacer bound to the Solr bundle's class loader. It gets a connector
   * for the connection info, connects it and stores it on the configuration. A TmException is
   * recorded on the result instead of thrown, and the Void return is always null.
   */
  private Void configureBlacklistConnector(final ConnectionInfo connectionInfo,
      final SolrImporterConfiguration configuration, final BlacklistExportImportProcessResult importResult) {
    // run with the Solr class loader
    return new ClassLoaderReplacer<Void>(getSolrClassLoader()) {

      @Override
      public Void internallCall() {
        try {
          IBlacklistConnector connector = //
              (IBlacklistConnector) new SolrConnectorProvider().getConnector(connectionInfo);
          connector.connect();
          configuration.setSolrConnector((BaseSolrConnector) connector);
        } catch (TmException e) {
          importResult.setError(e);
        }
        return null;
      }

    }.call();
  }

  /**
   * Returns null without calling the factory when an earlier step already failed; a factory
   * TmException is also recorded and yields null.
   */
  private IImporter createImporter(SolrImporterConfiguration config,
      BlacklistExportImportProcessResult importResult) {
    IImporter importer = null;
    if (importResult.getError() == null) {
      try {
        importer = ImporterFactory.getImporter(config);
      } catch (TmException e) {
        importResult.setError(e);
      }
    }
    return importer;
  }

  /**
   * Only the WF type produces a reader, which is then prepared with the server info of the
   * connected blacklist; a null reader is returned untouched.
   */
  private WfBlacklistReader createReader(BlacklistImportType importType, String importPath,
      BlacklistConnectorProcessor connectorProcessor, BlacklistConnector connector,
      BlacklistExportImportProcessResult importResult) {
    WfBlacklistReader reader = null;
    if (importType == BlacklistImportType.WF) {
      reader = createWfReader(importPath, importResult);
    }

    if (reader != null) {
      reader.prepareReader(connectorProcessor.getServerInfo(connector));
    }
    return reader;
  }

  /**
   * Reads the file's detected encoding from FileStatus. Any exception is stored on the result and
   * null is returned; unlike validation, there is no UTF-8 fallback here.
   */
  private WfBlacklistReader createWfReader(String importPath, BlacklistExportImportProcessResult importResult) {
    WfBlacklistReader reader = null;
    try {
      File importFile = new File(importPath);
      FileStatus status = FileUtils.getStatus(importFile);
      String encoding = status.getEncoding().getEncoding();
      reader = new WfBlacklistReader(importPath, encoding);
    } catch (Exception e) {
      importResult.setError(e);
    }
    return reader;
  }

  // class loader of the Solr bundle
  private ClassLoader getSolrClassLoader() {
    return SolrConfigurator.class.getClassLoader();
  }

  private BlacklistExportImportProcessResult importBlacklistInternal(
      BlacklistConnectorProcessor connectorProcessor, BlacklistConnector connector, String importPath,
      BlacklistImportType importType, BlacklistTermImportPolicy policy, boolean clearBeforeImport,
      ProcessMonitor processMonitor, boolean migration) throws TmFatalVersionException

  {
    checkImportParameters(connector, importType);
    // Null monitors are swapped for a dummy; the connect step then gets 1 percent of the progress.
    processMonitor = processMonitor == null ? new DummyProcessMonitor() : processMonitor;
    ProcessMonitor prepMonitor = processMonitor.getSubMonitor(1D);
    prepMonitor.started(migration ? MIGRATION_MESSAGE + PREPARING_BLACKLIST_MONITOR_VIEWABLE

        : PREPARING_BLACKLIST_MONITOR_VIEWABLE);
    BlacklistExportImportProcessResult importResult = new BlacklistExportImportProcessResult();
    try {
      connectorProcessor.connect(connector, prepMonitor);
    } catch (TmFatalVersionException e) {
      // A version mismatch aborts immediately, while other connect failures are recorded and skip
      // validation and import.
      throw e;
    } catch (TmException e) {
      importResult.setError(e);
    }

    // Closed whether or not the connect call succeeded.
    prepMonitor.finished();
    if (importResult.getError() == null) {
      // Validation is given 19 percent, so connect plus validation cover 20 percent before the
      // import phase.
      ProcessMonitor validatorMonitor = processMonitor.getSubMonitor(19D);
      validatorMonitor.started(migration ? MIGRATION_MESSAGE + VALIDATING_MONITOR_VIEWABLE

          : VALIDATING_MONITOR_VIEWABLE);
      ImportStatistics validatorStats = validateFileForImport(importPath, importType, validatorMonitor);
      validatorMonitor.finished();
      // Missing statistics become an IOException on the result, and the reader, configuration and
      // import are all skipped.
      if (validatorStats == null) {

        importResult.setError(new IOException("File is invalid for import."));
      } else {
        WfBlacklistReader reader = createReader(importType, importPath, connectorProcessor, connector,
            importResult);
        ProcessMonitor importMonitor = processMonitor.getSubMonitor();
        importMonitor.started(migration ? MIGRATION_MESSAGE + IMPORTING_BLACKLIST_MONITOR_VIEWABLE

            : IMPORTING_BLACKLIST_MONITOR_VIEWABLE);
        // The validator's item count becomes the denominator for import progress.
        SolrImporterConfiguration configuration = //
            prepareImportConfiguration(connectorProcessor, connector, policy,
                validatorStats.getItemsToImportCount(), importMonitor, reader, importResult, migration);
        // Clearing runs only once the reader and configuration exist without error.
        if (importResult.getError() == null) {
          clearIfNecessary(connectorProcessor, connector, clearBeforeImport);
        }
        // Runs even after an error, because createImporter and the check below both skip work when
        // the result already holds one.
        prepareAndProcessImport(configuration, importResult);

        // Configuration is null when an earlier error skipped its creation; the connector is set
        // only after its own connect succeeded.
        if (configuration != null && configuration.getSolrConnector() != null) {

          ((IBlacklistConnector) configuration.getSolrConnector()).disconnect();
        }

        importMonitor.finished();
      }
    }

    try {
      // Disconnect is attempted on every path that reaches here, and its failure is recorded
      // rather than thrown.
      connectorProcessor.disconnect(connector);
    } catch (Exception e) {
      importResult.setError(e);
    }

    return importResult;
  }

  private void prepareAndProcessImport(SolrImporterConfiguration configuration,
      BlacklistExportImportProcessResult importResult) {
    IImporter importer = createImporter(configuration, importResult);

    // The importer runs only without a prior error, and its ImportResult is copied into the shared
    // result.
    if (importer != null && importResult.getError() == null) {
      ImportResult result = importer.importItems();
      importResult.extractDataFromImportResult(result);
    }
  }

  private SolrImporterConfiguration prepareImportConfiguration(BlacklistConnectorProcessor connectorProcessor,
      BlacklistConnector connector, BlacklistTermImportPolicy policy, int totalToImport,
      final ProcessMonitor monitor, WfBlacklistReader reader, BlacklistExportImportProcessResult importResult,
      boolean migration) {
    SolrImporterConfiguration configuration = null;
    if (importResult.getError() == null) {

      configuration = new SolrImporterConfiguration();
      // Fixed settings: batches of 1000, the update option taken from the policy, file errors not
      // raised on import, and default importer options and preprocessor.
      configuration.setBatchSize(1000);
      configuration.setUpdateOption(policy.getUpdateOption());
      configuration.setReader(reader);
      configuration.setFileErrorOnImport(false);
      configuration.setImporterOptions(new ImporterOptions());

      configuration.setUpdatePreprocessor(new DefaultUpdatePreprocessor(configuration));

      configuration.setListener((entryCount, percentage, message) -> {

        // Progress is recomputed from entries handled; for example, 250 of 1000 entries gives
        // 25.0.
        double calculatedPercentage = ((double) entryCount / totalToImport) * 100.0;

        // donePerc receives only the increase over the current percentage (25 minus 20 gives 5). A
        // true return means abort and is turned into an IOException thrown from the listener.
        if (monitor.donePerc(calculatedPercentage - monitor.getCurrentPercentage(),
            migration ? MIGRATION_MESSAGE + message : message)) {
          throw new IOException("Process aborted."); //$NON-NLS-1
        }
      });
      // Connection info is cast to the local Solr type, so the processor must supply
      // LocalSolrBlacklistConnectionInfo.
      LocalSolrBlacklistConnectionInfo connectionInfo = (LocalSolrBlacklistConnectionInfo) connectorProcessor
          .getConnectionInfo(connector);
      configureBlacklistConnector(connectionInfo, configuration, importResult);
    }
    return configuration;
  }

  /**
   * Returns null for non-WF types. For WF, a failed encoding detection falls back to UTF-8, and
   * the listener forwards the validator's own percentage instead of counting entries.
   */
  private ImportStatistics validateFileForImport(String importPath, BlacklistImportType importType,
      final ProcessMonitor validatorMonitor) {
    ImportStatistics validatorStats = null;

    if (importType == BlacklistImportType.WF) {
      String encoding;
      try {
        File importFile = new File(importPath);
        FileStatus status = FileUtils.getStatus(importFile);
        encoding = status.getEncoding().getEncoding();
      } catch (Exception e) {
        encoding = StandardCharsets.UTF_8.name();
      }

      WfBlacklistValidator validator = new WfBlacklistValidator(importPath, encoding);
      validator.setListener((entryCount, percentage, message) -> {
        if (validatorMonitor.donePerc(percentage - validatorMonitor.getCurrentPercentage())) {
          throw new IOException("Process aborted."); //$NON-NLS-1
        }
      });

      // The statistics returned here carry the item count later used by the import listener.
      validatorStats = validator.validate();
    }
    return validatorStats;
  }
}
