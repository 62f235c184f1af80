/*
 * Imports a TBX or WF glossary file into a Solr-backed glossary and reports counts, messages and
 * errors in a GlossaryExportImportProcessResult. Both public entry points delegate to
 * importGlossaryInternal, and the only difference is whether monitor texts get the migration
 * prefix. Apart from argument checks and TmFatalVersionException, failures are stored in the
 * shared result rather than thrown. The configuration, clearing, importer creation and import
 * steps each check result.getException() and skip their work when one is already set. Two
 * connections are used: the processor's own, and a second Solr connector opened for the importer.
 * Each is disconnected separately.
 */
package org.brarimex.editor.glossary.services.impl;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.brarimex.editor.commons.process.DummyProcessMonitor;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.ClassLoaderReplacer;
import org.brarimex.editor.glossary.services.GlossaryConnector;
import org.brarimex.editor.glossary.services.GlossaryConnectorProcessor;
import org.brarimex.editor.glossary.services.GlossaryImportType;
import org.brarimex.editor.glossary.services.TermImportPolicy;
import org.brarimex.editor.glossary.services.importexport.GlossaryExportImportProcessResult;
import org.brarimex.editor.solr.SolrConfigurator;
import org.brarimex.foundation3.importer.ImportStatistics;
import org.brarimex.foundation3.io.model.FileStatus;
import org.brarimex.foundation3.io.utils.FileUtils;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.LocaleAcceptanceLevel;
import org.brarimex.tm3.api.ServerInfo;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.TmFatalVersionException;
import org.brarimex.tm3.api.glossary.IGlossaryConnector;
import org.brarimex.tm3.importer.IImporter;
import org.brarimex.tm3.importer.model.ImportResult;
import org.brarimex.tm3.importer.preprocessor.impl.DefaultUpdatePreprocessor;
import org.brarimex.tm3.solr.BaseSolrConnector;
import org.brarimex.tm3.solr.SolrConnectorProvider;
import org.brarimex.tm3.solr.glossary.info.LocalSolrGlossaryConnectionInfo;
import org.brarimex.tm3.solr.importer.adapter.factory.ImporterFactory;
import org.brarimex.tm3.solr.importer.model.SolrImporterConfiguration;
import org.brarimex.tm3.solr.importer.reader.AbstractImportReader;
import org.brarimex.tm3.solr.importer.reader.glossary.TbxTermReader;
import org.brarimex.tm3.solr.importer.reader.glossary.TxtTermReader;
import org.brarimex.tm3.solr.importer.validator.impl.TbxGlossaryValidator;
import org.brarimex.tm3.solr.importer.validator.impl.TxtGlossaryValidator;

/**
 * Performs glossary import into a Solr glossary repository. Files in TBX and
 * WF formats are supported. The {@link #importGlossary} method performs the
 * following steps:
 * <ul>
 * <li>connects to the glossary,</li>
 * <li>validates the import file,</li>
 * <li>clears the glossary if requested,</li>
 * <li>prepares the reader for the import format,</li>
 * <li>prepares the importer configuration and the Solr connection,</li>
 * <li>creates the importer and performs the import.</li>
 * </ul>
 */
public class GlossaryImporter
{
	/**
	 * Prepended to every monitor text in migration mode, including the messages passed through the
	 * import listener.
	 */
	private static final String MIGRATION_MESSAGE = Messages.getString("GlossaryImporter.3"); //$NON-NLS-1$
    /**
     * Message of the IOException thrown from the progress listeners when donePerc returns true,
     * which stops validation or import.
     */
    private static final String PROCESS_ABORTED = "Process aborted.";
    protected static final String IMPORTING_GLOSSARY_MONITOR_VIEWABLE = Messages
            .getString("GlossaryImporter.2");
    /**
     * The three messages below are used by checkImportParameters for its IllegalArgumentException.
     */
    protected static final String PARAM_CONNECTOR_NULL = "Parameter connector is null.";
    protected static final String PARAM_IMPORT_TYPE_INVALID = "Parameter importType is invalid.";
    protected static final String PARAM_IMPORT_TYPE_NULL = "Parameter importType is null.";
    protected static final String PREPARING_GLOSSARY_MONITOR_VIEWABLE = Messages
            .getString("GlossaryImporter.0");
    protected static final String VALIDATING_MONITOR_VIEWABLE = Messages
            .getString("GlossaryImporter.1");

    /**
     * Performs glossary import into the glossary repository.
     * 
     * @param connectorProcessor
     *        processor used to connect to the glossary
     * @param importType
     *        format of the import file
     * @param clearBeforeImport
     *        determines that existing terms should be removed
     * @param policy
     *        determines merge behavior for imported items
     * @param processMonitor
     *        process monitor for the execution, may be null
     * @return the import result, holding any error that occurred
     * @throws TmFatalVersionException
     *         when connecting fails with a fatal version error
     */
    public GlossaryExportImportProcessResult importGlossary(GlossaryConnectorProcessor connectorProcessor,
            GlossaryConnector connector, String importPath, GlossaryImportType importType,
            TermImportPolicy policy, boolean clearBeforeImport,
            LocaleAcceptanceLevel sourceWriteLocaleAcceptence, LocaleAcceptanceLevel targetWriteLocaleAcceptence,
            ProcessMonitor processMonitor) throws TmFatalVersionException
    {
        // False keeps the monitor texts without the migration prefix.
        boolean invokedFromMigration = false;
        return importGlossaryInternal(connectorProcessor, connector, importPath, importType, policy,
                clearBeforeImport, sourceWriteLocaleAcceptence, targetWriteLocaleAcceptence, processMonitor,
                invokedFromMigration);
    }
    
    /**
     * Performs glossary import with the migration message prefixed to the
     * monitor messages.
     * 
     * @param connectorProcessor
     *        processor used to connect to the glossary
     * @param importType
     *        format of the import file
     * @param clearBeforeImport
     *        determines that existing terms should be removed
     * @param policy
     *        determines merge behavior for imported items
     * @param processMonitor
     *        process monitor for the execution, may be null
     * @return the import result, holding any error that occurred
     * @throws TmFatalVersionException
     *         when connecting fails with a fatal version error
     */
    public GlossaryExportImportProcessResult importGlossaryForMigration(GlossaryConnectorProcessor connectorProcessor,
            GlossaryConnector connector, String importPath, GlossaryImportType importType,
            TermImportPolicy policy, boolean clearBeforeImport,
            LocaleAcceptanceLevel sourceWriteLocaleAcceptence, LocaleAcceptanceLevel targetWriteLocaleAcceptence,
            ProcessMonitor processMonitor) throws TmFatalVersionException
    {
        // True makes every monitor text start with MIGRATION_MESSAGE.
        boolean invokedFromMigration = true; 
        return importGlossaryInternal(connectorProcessor, connector, importPath, importType, policy,
                clearBeforeImport, sourceWriteLocaleAcceptence, targetWriteLocaleAcceptence, processMonitor,
                invokedFromMigration);
    }

    /**
     * These checks throw IllegalArgumentException directly instead of recording it in the result.
     * Any type other than TBX or WF is refused here, before the monitor or connector is touched.
     */
    private void checkImportParameters(GlossaryConnector connector, GlossaryImportType importType)
    {
        if (connector == null)
        {
            throw new IllegalArgumentException(PARAM_CONNECTOR_NULL);
        }

        if (importType == null)
        {
            throw new IllegalArgumentException(PARAM_IMPORT_TYPE_NULL);
        }

        if (!GlossaryImportType.TBX.equals(importType) && !GlossaryImportType.WF.equals(importType))
        {
            throw new IllegalArgumentException(PARAM_IMPORT_TYPE_INVALID);
        }
    }

    /**
     * Removes every term only when the flag is set; the caller reaches this only while no
     * exception is stored.
     */
    private void clearIfNecessary(GlossaryConnectorProcessor connectorProcessor, GlossaryConnector connector,
            boolean clearBeforeImport)
    {
        if (clearBeforeImport)
        {
            connectorProcessor.removeAllTerms(connector);
        }
    }

    /**
     * Opens a second connection to the glossary through SolrConnectorProvider, using the
     * processor's connection info. The work runs inside a ClassLoaderReplacer built with the Solr
     * class loader. The connected instance is stored on the configuration for the importer. A
     * TmException is stored in the result, which leaves the configuration without a connector.
     * Always returns null.
     */
    private Void configureGlossaryConnector(final ConnectionInfo connectionInfo,
            final SolrImporterConfiguration configuration, final GlossaryExportImportProcessResult importResult)
    {
        return new ClassLoaderReplacer<Void>(getSolrClassLoader())
        {
            @Override
            public Void internallCall()
            {
                try
                {
                    IGlossaryConnector connector = (IGlossaryConnector) new SolrConnectorProvider()
                            .getConnector(connectionInfo);
                    // Connecting comes before setSolrConnector, so the configuration only ever
                    // receives a connector whose connect call succeeded.
                    connector.connect();
                    configuration.setSolrConnector((BaseSolrConnector) connector);
                }
                catch (TmException e)
                {
                    importResult.setException(e);
                }
                return null;
            }
        }.call();
    }

    /**
     * Returns null when the result already holds an exception, or when the factory throws; in the
     * second case the TmException is stored.
     */
    private IImporter createImporter(SolrImporterConfiguration configuration, GlossaryExportImportProcessResult importResult)
    {
        IImporter importer = null;
        if (importResult.getException() == null)
        {
            try
            {
                importer = ImporterFactory.getImporter(configuration);
            }
            catch (TmException e)
            {
                importResult.setException(e);
            }
        }

        return importer;
    }

    /**
     * Dispatches on the import type; an unmatched type yields null. A reader whose construction
     * failed is also null, with the exception already stored. The locale acceptance levels are set
     * before prepareReader receives the server info.
     */
    private AbstractImportReader<?> createReader(GlossaryImportType importType, String importPath, ServerInfo serverInfo,
            LocaleAcceptanceLevel sourceWriteLocaleAcceptence, LocaleAcceptanceLevel targetWriteLocaleAcceptence, 
            GlossaryExportImportProcessResult importResult)
    {
        AbstractImportReader<?> reader = null;

        switch (importType)
        {
        case TBX:
            reader = createTbxTermReader(importPath, importResult);
            break;
        case WF:
            reader = createTxtTermReader(importPath, importResult);
            break;
        default:
            break;
        }

        if (null != reader)
        {
            reader.setSourceLal(sourceWriteLocaleAcceptence);
            reader.setTargetLal(targetWriteLocaleAcceptence);            
            reader.prepareReader(serverInfo);
        }

        return reader;
    }

    /**
     * Any exception from the constructor is stored in the result and null is returned.
     */
    private AbstractImportReader<?> createTbxTermReader(String importPath, GlossaryExportImportProcessResult importResult)
    {
        TbxTermReader reader = null;
        try
        {
            reader = new TbxTermReader(importPath);
        }
        catch (Exception e)
        {
            importResult.setException(e);
        }
        return reader;
    }

    /**
     * The encoding is detected from the file's status. Any failure in detection or construction is
     * stored and null is returned; validation instead falls back to UTF-8 when detection fails.
     */
    private AbstractImportReader<?> createTxtTermReader(String importPath, GlossaryExportImportProcessResult importResult)
    {
        TxtTermReader reader = null;
        try
        {
            File importFile = new File(importPath);
            FileStatus status = FileUtils.getStatus(importFile);
            String encoding = status.getEncoding().getEncoding();
            reader = new TxtTermReader(importPath, encoding);
        }
        catch (Exception e)
        {
            importResult.setException(e);
        }
        return reader;
    }

    /**
     * The loader that holds SolrConfigurator is used for the Solr connector lookup.
     */
    private ClassLoader getSolrClassLoader()
    {
        return SolrConfigurator.class.getClassLoader();
    }

    private GlossaryExportImportProcessResult importGlossaryInternal(GlossaryConnectorProcessor connectorProcessor,
            GlossaryConnector connector, String importPath, GlossaryImportType importType,
            TermImportPolicy importPolicy, boolean clearBeforeImport,
            LocaleAcceptanceLevel sourceWriteLocaleAcceptence, LocaleAcceptanceLevel targetWriteLocaleAcceptence,
            ProcessMonitor processMonitor, boolean migration) throws TmFatalVersionException
    {
        checkImportParameters(connector, importType);

        ProcessMonitor monitor = processMonitor == null ? new DummyProcessMonitor() : processMonitor;

        // Connecting gets 1 percent of the overall monitor.
        ProcessMonitor prepMonitor = monitor.getSubMonitor(1);
        prepMonitor.started(migration ? MIGRATION_MESSAGE + PREPARING_GLOSSARY_MONITOR_VIEWABLE : PREPARING_GLOSSARY_MONITOR_VIEWABLE);

        GlossaryExportImportProcessResult importResult = new GlossaryExportImportProcessResult();

        try
        {
            connectorProcessor.connect(connector, prepMonitor);
        }
        catch (TmFatalVersionException e)
        {
            throw e;
        }
        catch (TmException e)
        {
            // Other connection errors are stored, and everything up to the final disconnect is
            // skipped.
            importResult.setException(e);
        }
        prepMonitor.finished();

        if (importResult.getException() == null)
        {
            // The server info lets the validator and the reader check the file against the
            // connected glossary.
            ServerInfo serverInfo = connectorProcessor.getServerInfo(connector);

            // Validation gets the next 19 percent.
            ProcessMonitor validatorMonitor = monitor.getSubMonitor(19);
            validatorMonitor.started(migration ? MIGRATION_MESSAGE + VALIDATING_MONITOR_VIEWABLE : VALIDATING_MONITOR_VIEWABLE);

            ImportStatistics validatorStats = validateFileForImport(importPath, importType, sourceWriteLocaleAcceptence,
                    targetWriteLocaleAcceptence, serverInfo, validatorMonitor);

            validatorMonitor.finished();

            // Null statistics, whether from validate() or from an unmatched type, mark the file as
            // invalid and skip reading and importing.
            if (validatorStats == null)
            {
                importResult.setException(new IOException("File is invalid for import."));
            }
            else
            {
                // The reader may be null here; its exception is then already stored, so
                // prepareImportConfiguration returns null.
                AbstractImportReader<?> reader = createReader(importType, importPath, serverInfo, 
                        sourceWriteLocaleAcceptence, targetWriteLocaleAcceptence, importResult);

                ProcessMonitor importMonitor = monitor.getSubMonitor();
                importMonitor.started(migration ? MIGRATION_MESSAGE + IMPORTING_GLOSSARY_MONITOR_VIEWABLE : IMPORTING_GLOSSARY_MONITOR_VIEWABLE);

                // The item count found by validation becomes the denominator for import progress.
                SolrImporterConfiguration configuration = prepareImportConfiguration(connectorProcessor, connector,
                        reader, importPolicy, validatorStats.getItemsToImportCount(), importMonitor, importResult, migration);
                // Clearing happens only after validation has succeeded and the reader and the
                // importer's configuration exist, so an import that cannot start never empties the glossary.
                if (importResult.getException() == null)
                {
                    clearIfNecessary(connectorProcessor, connector, clearBeforeImport);    // clear, if necessary
                }

                // The configuration is null only when an exception is already stored;
                // createImporter then returns null without reading it.
                prepareAndProcessImport(configuration, importResult);

                // Closes the importer's own Solr connection opened in configureGlossaryConnector;
                // the processor's connection is closed further down.
                if (configuration != null && configuration.getSolrConnector() != null)
                {
                    ((IGlossaryConnector) configuration.getSolrConnector()).disconnect();
                }

                importMonitor.finished();
            }
        }

        try
        {
            // Runs after successful and failed imports alike. A disconnect failure replaces any
            // exception stored earlier.
            connectorProcessor.disconnect(connector);
        }
        catch (Exception e)
        {
            importResult.setException(e);
        }

        return importResult;
    }

    /**
     * If importItems throws, the exception is stored and the result's counts stay untouched.
     * Otherwise the importer's statistics are copied into the result.
     */
    private void prepareAndProcessImport(SolrImporterConfiguration configuration, GlossaryExportImportProcessResult importResult)
    {
        IImporter importer = createImporter(configuration, importResult);
        if (importer != null && importResult.getException() == null)
        {
            ImportResult importStats = null;
            try
            {
                importStats = importer.importItems();
            }
            catch (Exception e)
            {
                importResult.setException(e);
            }

            if (importStats != null)
            {
                processStatistic(importResult, importStats);
            }
        }
    }

    /**
     * Returns null when an exception is already stored. Otherwise it builds the configuration and
     * lets configureGlossaryConnector attach the Solr connector, or record its failure.
     */
    private SolrImporterConfiguration prepareImportConfiguration(GlossaryConnectorProcessor connectorProcessor,
            GlossaryConnector connector, AbstractImportReader<?> reader, TermImportPolicy importPolicy,
            int totalToImport, ProcessMonitor monitor, GlossaryExportImportProcessResult importResult, boolean migration)
    {
        SolrImporterConfiguration configuration = null;
        if (importResult.getException() == null)
        {
            configuration = new SolrImporterConfiguration();
            // The batch size of 1000 is fixed.
            configuration.setBatchSize(1000);
            configuration.setUpdateOption(importPolicy.getUpdateOption());
            configuration.setReader(reader);
            // The cast assumes a local Solr glossary; any other ConnectionInfo type throws
            // ClassCastException.
            LocalSolrGlossaryConnectionInfo connectionInfo = (LocalSolrGlossaryConnectionInfo) connectorProcessor.getConnectionInfo(connector);
            // The preprocessor is built from the configuration being filled in, so it sees the
            // reader and update option set above.
            configuration.setUpdatePreprocessor(new DefaultUpdatePreprocessor(configuration));
            // Converts the item count into an overall percentage and passes the monitor the step
            // since its current value. For example, 250 of 1000 items is 25.0; with the monitor at
            // 20, donePerc advances it by 5.
            configuration.setListener((ItemCount, percentage, message) ->
            {
                // Both operands are doubles, so a totalToImport of zero gives NaN or infinity
                // rather than an ArithmeticException.
                double calculatedPercentage = (ItemCount * 1.0 / (totalToImport * 1.0)) * 100;
                
                if ( monitor.donePerc(calculatedPercentage - monitor.getCurrentPercentage(), 
                        migration ? (MIGRATION_MESSAGE + message) : message) )
                {
                    throw new IOException(PROCESS_ABORTED);
                }
            });

            configureGlossaryConnector(connectionInfo, configuration, importResult);
        }

        return configuration;
    }

    /**
     * Copies the committed and processed counts and the error messages. The result's exception is
     * overwritten with importStats.getError().
     */
    private void processStatistic(GlossaryExportImportProcessResult importResult, ImportResult importStats)
    {
        importResult.setCommittedItems(importStats.getCommittedItems());
        importResult.setProcessedItems(importStats.getProcessedItems());
        importResult.setErrorMessages(importStats.getErrorMessages());
        importResult.setException(importStats.getError());
    }

    /**
     * Builds the validator for the format and prepares it with the server info. It then applies
     * the locale acceptance levels and forwards the validator's own percentage to the monitor.
     * Returns the validator's statistics, or null for an unmatched type.
     */
    private ImportStatistics validateFileForImport(String importPath, GlossaryImportType importType, LocaleAcceptanceLevel sourceWriteLocaleAcceptence, LocaleAcceptanceLevel targetWriteLocaleAcceptence, ServerInfo serverInfo, ProcessMonitor validatorMonitor)
    {
        ImportStatistics validatorStats = null;

        switch (importType)
        {
        case TBX:
            TbxGlossaryValidator validator = new TbxGlossaryValidator(importPath);
            validator.prepareValidator(serverInfo);
            validator.setSourceLocaleAcceptanceLevel(sourceWriteLocaleAcceptence);
            validator.setTargetLocaleAcceptanceLevel(targetWriteLocaleAcceptence);
            
            validator.setListener((itemCount, percentage, message) ->
            {
                // Advances the monitor by the difference between the validator's percentage and
                // the monitor's current one; a true result aborts validation.
                if ( validatorMonitor.donePerc(percentage - validatorMonitor.getCurrentPercentage()) )
                {
                    throw new IOException(PROCESS_ABORTED);
                }
            });

            validatorStats = validator.validate();
            break;
        case WF:
            String encoding;
            try
            {
                File importFile = new File(importPath);
                FileStatus status = FileUtils.getStatus(importFile);
                encoding = status.getEncoding().getEncoding();
            }
            catch (Exception e)
            {
                // If the WF file's encoding cannot be detected, validation proceeds as UTF-8.
                encoding = StandardCharsets.UTF_8.name();
            }

            TxtGlossaryValidator txtValidator = new TxtGlossaryValidator(importPath, encoding);
            txtValidator.prepareValidator(serverInfo);
            txtValidator.setSourceLocaleAcceptanceLevel(sourceWriteLocaleAcceptence);
            txtValidator.setTargetLocaleAcceptanceLevel(targetWriteLocaleAcceptence);
            
            txtValidator.setListener((itemCount, percentage, message) ->
            {
                // Same abort rule as the TBX listener.
                if (validatorMonitor.donePerc(percentage - validatorMonitor.getCurrentPercentage()))
                {
                    throw new IOException(PROCESS_ABORTED);
                }
            });

            validatorStats = txtValidator.validate();
            break;
        default:
            break;
        }

        return validatorStats;
    }
}
