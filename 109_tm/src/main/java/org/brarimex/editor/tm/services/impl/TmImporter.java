/*
 * Validates a TMX or WF file against a connected translation memory, then feeds its units through
 * a Solr-backed importer, reporting progress on one process monitor split into preparation,
 * validation and import phases. Both public entry points delegate to one internal routine and
 * differ only in a migration flag that prefixes MIGRATION_MESSAGE to monitor texts. Apart from
 * fatal version errors and invalid arguments, failures are not thrown; they are stored in a shared
 * TmExportImportProcessResult. Each later step checks that result and skips its work once an error
 * is present. On the normal path the TM connector is disconnected at the end, even after recorded
 * errors.
 */
package org.brarimex.editor.tm.services.impl;

import java.io.IOException;

import org.brarimex.editor.commons.process.DummyProcessMonitor;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.ClassLoaderReplacer;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.solr.SolrConfigurator;
import org.brarimex.editor.tm.services.ETmImportType;
import org.brarimex.editor.tm.services.ETuImportOption;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnector;
import org.brarimex.editor.tm.services.TmConnectorProcessor;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.importexport.TmExportImportProcessResult;
import org.brarimex.foundation3.importer.ImportStatistics;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.ITmConnector;
import org.brarimex.tm3.api.LocaleAcceptanceLevel;
import org.brarimex.tm3.api.ServerInfo;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.TmFatalVersionException;
import org.brarimex.tm3.importer.IImporter;
import org.brarimex.tm3.importer.model.ImportResult;
import org.brarimex.tm3.solr.BaseSolrConnector;
import org.brarimex.tm3.solr.SolrConnectorProvider;
import org.brarimex.tm3.solr.importer.adapter.factory.ImporterFactory;
import org.brarimex.tm3.solr.importer.model.SolrImporterConfiguration;
import org.brarimex.tm3.solr.importer.reader.AbstractImportReader;
import org.brarimex.tm3.solr.importer.reader.tm.TmxReader;
import org.brarimex.tm3.solr.importer.reader.tm.WfReader;
import org.brarimex.tm3.solr.importer.validator.impl.TmxTmValidator;
import org.brarimex.tm3.solr.importer.validator.impl.WfTmValidator;
import org.brarimex.tm3.solr.tm.model.LocalSolrTmConnectionInfo;

/**
 * Imports TUs into a translation memory.
 */
public class TmImporter {
	/**
	 * Prefixed to monitor messages when the import runs as part of a migration.
	 */
	private static final String MIGRATION_MESSAGE = Messages.getString("TmImporter.3");

	/**
	 * Message of the IOException that progress listeners throw when the monitor asks to stop.
	 */
	private static final String PROCESS_ABORTED = "Process aborted.";

	protected static final String IMPORTING_TM_MONITOR_VIEWABLE = Messages.getString("TmImporter.2");

	protected static final String PARAM_CONNECTOR_NULL = "Parameter connector is null.";

	protected static final String PARAM_CONNECTOR_PROCESSOR_NULL = "Parameter connectorProcessor is null.";

	protected static final String PARAM_IMPORT_PATH_INVALID = "Parameter importPath is invalid.";

	protected static final String PARAM_IMPORT_TYPE_INVALID = "Parameter importType is invalid.";

	protected static final String PARAM_IMPORT_TYPE_NULL = "Parameter importType is null.";

	protected static final String PARAM_TU_IMPORT_OPTION_NULL = "Parameter tuImportOption is invalid.";

	protected static final String PREPARING_TM_MONITOR_VIEWABLE = Messages.getString("TmImporter.0");

	protected static final String VALIDATING_MONITOR_VIEWABLE = Messages.getString("TmImporter.1");

	/**
	 * Imports TUs using the passed parameters.
	 *
	 * @param connectorProcessor
	 *            the TM connector processor
	 * @param connector
	 *            the TM connector
	 * @param importPath
	 *            the path where TM should be read
	 * @param importType
	 *            the type of import
	 * @param clearBeforeImport
	 *            should TM be cleared before import or not
	 * @param sourceWriteLocaleAcceptence
	 *            the acceptance level for the source locale
	 * @param targetWriteLocaleAcceptence
	 *            the acceptance level for the target locale
	 * @param processMonitor
	 *            the process monitor
	 * @param tmOptionsItem
	 *            the tm options configuration item
	 * @param descriptor
	 *            the tm descriptor
	 * @return the result of the import operation
	 */
	public TmExportImportProcessResult importTUs(TmConnectorProcessor connectorProcessor, TmConnector connector,
			String importPath, ETmImportType importType, ETuImportOption tuImportOption, boolean clearBeforeImport,
			LocaleAcceptanceLevel sourceWriteLocaleAcceptence, LocaleAcceptanceLevel targetWriteLocaleAcceptence,
			ProcessMonitor processMonitor, TmOptionsConfigurationItem tmOptionsItem,
			TmConnectionDescriptor descriptor) throws TmFatalVersionException {
		// The only difference from importTUsForMigration is this flag.
		boolean invokedFromMigration = false;
		return importTUsInternal(connectorProcessor, connector, importPath, importType, tuImportOption, clearBeforeImport,
				sourceWriteLocaleAcceptence, targetWriteLocaleAcceptence, processMonitor, invokedFromMigration);
	}

	public TmExportImportProcessResult importTUsForMigration(TmConnectorProcessor connectorProcessor,
			TmConnector connector, String importPath, ETmImportType importType, ETuImportOption tuImportOption,
			boolean clearBeforeImport, LocaleAcceptanceLevel sourceWriteLocaleAcceptence,
			LocaleAcceptanceLevel targetWriteLocaleAcceptence, ProcessMonitor processMonitor,
			TmOptionsConfigurationItem tmOptionsItem, TmConnectionDescriptor descriptor)
			throws TmFatalVersionException {
		boolean invokedFromMigration = true;
		return importTUsInternal(connectorProcessor, connector, importPath, importType, tuImportOption, clearBeforeImport,
				sourceWriteLocaleAcceptence, targetWriteLocaleAcceptence, processMonitor, invokedFromMigration);
	}

	/**
	 * Checks run in order and the first failure throws, so a call with both connector and
	 * importType null reports PARAM_CONNECTOR_NULL.
	 */
	private void checkImportParameters(TmConnectorProcessor connectorProcessor, TmConnector connector, String importPath,
			ETmImportType importType, ETuImportOption tuImportOption) {
		if (connectorProcessor == null) {
			throw new IllegalArgumentException(PARAM_CONNECTOR_PROCESSOR_NULL);
		} else if (connector == null) {
			throw new IllegalArgumentException(PARAM_CONNECTOR_NULL);
		} else if (importType == null) {
			throw new IllegalArgumentException(PARAM_IMPORT_TYPE_NULL);
		} else if (tuImportOption == null) {
			throw new IllegalArgumentException(PARAM_TU_IMPORT_OPTION_NULL);
		} else if (StringUtils.isEmpty(importPath)) {
			throw new IllegalArgumentException(PARAM_IMPORT_PATH_INVALID);
		} else if (!ETmImportType.TMX.equals(importType) && !ETmImportType.WF.equals(importType)) {
			throw new IllegalArgumentException(PARAM_IMPORT_TYPE_INVALID);
		}
	}

	private void clearIfNecessary(TmConnectorProcessor connectorProcessor, TmConnector connector,
			boolean clearBeforeImport) {
		if (clearBeforeImport) {
			connectorProcessor.removeAllTUs(connector);
		}
	}

	/**
	 * Builds and connects a Solr connector and stores it in the configuration, so the importer and
	 * the final disconnect in importTUsInternal use it. The result is always null.
	 */
	private Void configureTmConnector(final ConnectionInfo connectionInfo,
			final SolrImporterConfiguration configuration, TmExportImportProcessResult importResult) {
		// The lookup runs through ClassLoaderReplacer with the class loader that loaded
		// SolrConfigurator.
		return new ClassLoaderReplacer<Void>(getSolrClassLoader()) {
			@Override
			public Void internallCall() {
				try {
					ITmConnector connector = (ITmConnector) new SolrConnectorProvider()
							.getConnector(connectionInfo);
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
	 * Returns null when an error is already recorded or the factory fails; in the second case the
	 * failure is stored in importResult.
	 */
	private IImporter createImporter(SolrImporterConfiguration configuration, TmExportImportProcessResult importResult) {
		IImporter importer = null;
		if (importResult.getError() == null) {
			try {
				importer = ImporterFactory.getImporter(configuration);
			} catch (TmException e) {
				importResult.setError(e);
			}
		}
		return importer;
	}

	private AbstractImportReader<XliffSegment> createReader(String importPath, ETmImportType importType,
			LocaleAcceptanceLevel sourceWriteLocaleAcceptence, LocaleAcceptanceLevel targetWriteLocaleAcceptence,
			ServerInfo serverInfo) {
		AbstractImportReader<XliffSegment> reader = null;
		// Only TMX and WF are handled; any other type would leave reader null and skip the setup
		// below.
		switch (importType) {
		case TMX:
			reader = new TmxReader(importPath);
			break;
		case WF:
			reader = new WfReader(importPath);
			break;
		}
		if (reader != null) {
			reader.setSourceLal(sourceWriteLocaleAcceptence);
			reader.setTargetLal(targetWriteLocaleAcceptence);
			// The locale acceptance levels are set before prepareReader is called with the server
			// info.
			reader.prepareReader(serverInfo);
			reader.setModificationAsCreation(true);
		}
		return reader;
	}

	private ClassLoader getSolrClassLoader() {
		return SolrConfigurator.class.getClassLoader();
	}

	/**
	 * Steps: check arguments, connect, validate the file, build the reader and configuration,
	 * optionally clear the TM, import, then disconnect both connectors.
	 */
	private TmExportImportProcessResult importTUsInternal(TmConnectorProcessor connectorProcessor,
			TmConnector connector, String importPath, ETmImportType importType, ETuImportOption tuImportOption,
			boolean clearBeforeImport, LocaleAcceptanceLevel sourceWriteLocaleAcceptence,
			LocaleAcceptanceLevel targetWriteLocaleAcceptence, ProcessMonitor processMonitor, boolean migration)
			throws TmFatalVersionException {
		checkImportParameters(connectorProcessor, connector, importPath, importType, tuImportOption);

		// A null monitor is replaced so the later calls need no null checks.
		ProcessMonitor monitor = (processMonitor == null) ? new DummyProcessMonitor() : processMonitor;

		// Preparation, validation and import each get their own sub-monitor, started and finished
		// around their step.
		ProcessMonitor prepMonitor = monitor.getSubMonitor(1);
		prepMonitor
				.started(migration ? MIGRATION_MESSAGE + PREPARING_TM_MONITOR_VIEWABLE : PREPARING_TM_MONITOR_VIEWABLE);

		TmExportImportProcessResult importResult = new TmExportImportProcessResult();
		try {
			connectorProcessor.connect(connector, prepMonitor);
		} catch (TmFatalVersionException e) {
			throw e;
		} catch (TmException e) {
			importResult.setError(e);
		}

		prepMonitor.finished();

		if (importResult.getError() == null) {
			ServerInfo serverInfo = connectorProcessor.getServerInfo(connector);

			ProcessMonitor validatorMonitor = monitor.getSubMonitor(19);
			validatorMonitor.started(
					migration ? MIGRATION_MESSAGE + VALIDATING_MONITOR_VIEWABLE : VALIDATING_MONITOR_VIEWABLE);
			ImportStatistics validatorStats = validateFileForImport(importPath, importType, sourceWriteLocaleAcceptence,
					targetWriteLocaleAcceptence, serverInfo, validatorMonitor);

			validatorMonitor.finished();

			// A null statistics object from validation counts as an invalid file, and no reader or
			// import is created.
			if (validatorStats == null) {
				importResult.setError(new IOException("File is invalid for import."));

			} else {
				AbstractImportReader<XliffSegment> reader = createReader(importPath, importType,
						sourceWriteLocaleAcceptence, targetWriteLocaleAcceptence, serverInfo);

				ProcessMonitor importMonitor = monitor.getSubMonitor();
				importMonitor.started(
						migration ? MIGRATION_MESSAGE + IMPORTING_TM_MONITOR_VIEWABLE : IMPORTING_TM_MONITOR_VIEWABLE);

				// The count of items the validator expects is passed in as the basis for import
				// percentages.
				final SolrImporterConfiguration configuration = prepareImportConfiguration(connectorProcessor,
						connector, serverInfo, tuImportOption, reader, validatorStats.getItemsToImportCount(),
						importMonitor, importResult, migration);
				// Clearing runs only once the configuration and its connector exist without error.
				if (importResult.getError() == null) {
					clearIfNecessary(connectorProcessor, connector, clearBeforeImport);
				}

				// Called even when an error is recorded, because it checks the result itself and
				// then does nothing.
				prepareAndProcessImport(configuration, importResult);
				// Closes the Solr connector opened by configureTmConnector; it is separate from
				// the connector processor's connection.
				if ((configuration != null) && (configuration.getSolrConnector() != null)) {
					((ITmConnector) configuration.getSolrConnector()).disconnect();
				}
				importMonitor.finished();
			}
		}

		// Any failure while disconnecting is stored in the result instead of being thrown.
		try {
			connectorProcessor.disconnect(connector);
		} catch (Exception e) {
			importResult.setError(e);
		}

		return importResult;
	}

	private void prepareAndProcessImport(SolrImporterConfiguration configuration,
			TmExportImportProcessResult importResult) {
		IImporter importer = createImporter(configuration, importResult);
		if ((importer != null) && (importResult.getError() == null)) {
			ImportResult result = importer.importItems();
			importResult.extractDataFromImportResult(result);
		}
	}

	/**
	 * Builds the configuration only when no error is recorded; otherwise it returns null and
	 * createImporter then skips its work.
	 */
	private SolrImporterConfiguration prepareImportConfiguration(TmConnectorProcessor connectorProcessor,
			TmConnector connector, ServerInfo serverInfo, ETuImportOption tuImportOption,
			AbstractImportReader<XliffSegment> reader, int totalToImport, ProcessMonitor monitor,
			TmExportImportProcessResult importResult, boolean migration) {
		SolrImporterConfiguration configuration = null;

		if (importResult.getError() == null) {
			configuration = new SolrImporterConfiguration();
			// Items are passed to the importer in batches of 1000.
			configuration.setBatchSize(1000);
			configuration.setReader(reader);
			configuration.setUpdateOption(tuImportOption.getUpdateOption());
			configuration.setServerInfo(serverInfo);
			configuration.setListener((entryCount, percentage, message) -> {
				// Progress is the share of processed entries in the validated total: 250 of 1000
				// gives 25.0. With a total of 0 the double division yields infinity or NaN rather
				// than an exception.
				double calculatedPercentage = (entryCount * 1.0) / (totalToImport * 1.0) * 100.0;
				// donePerc takes the increment since the monitor's current value, so reaching 25.0
				// from 20.0 reports 5.0. A true result means stop, and the listener throws.
				if (monitor.donePerc(calculatedPercentage - monitor.getCurrentPercentage(),
						migration ? MIGRATION_MESSAGE + message : message)) {
					throw new IOException(PROCESS_ABORTED);
				}
			});
			// The cast requires the connector processor to return a LocalSolrTmConnectionInfo; any
			// other type raises ClassCastException.
			LocalSolrTmConnectionInfo connectionInfo = (LocalSolrTmConnectionInfo) connectorProcessor
					.getConnectionInfo(connector);
			configureTmConnector(connectionInfo, configuration, importResult);
		}

		return configuration;
	}

	/**
	 * Runs the validator matching the import type and returns its statistics. A null return is
	 * treated as an invalid file.
	 */
	private ImportStatistics validateFileForImport(String importPath, ETmImportType importType,
			LocaleAcceptanceLevel sourceWriteLocaleAcceptence, LocaleAcceptanceLevel targetWriteLocaleAcceptence,
			ServerInfo serverInfo, ProcessMonitor validatorMonitor) {
		ImportStatistics validatorStats = null;
		switch (importType) {
		case TMX:
			TmxTmValidator validator = new TmxTmValidator(importPath);
			validator.prepareValidator(serverInfo);
			validator.setSourceLocaleAcceptanceLevel(sourceWriteLocaleAcceptence);
			validator.setTargetLocaleAcceptanceLevel(targetWriteLocaleAcceptence);
			validator.setListener((entryCount, percentage, message) -> {
				// The validator supplies its own percentage, and the monitor is advanced by the
				// difference from its current value.
				if (validatorMonitor.donePerc(percentage - validatorMonitor.getCurrentPercentage())) {
					throw new IOException(PROCESS_ABORTED);
				}
			});
			validatorStats = validator.validate();
			break;

		case WF:
			WfTmValidator wfTmValidator = new WfTmValidator(importPath);
			wfTmValidator.prepareValidator(serverInfo);
			wfTmValidator.setSourceLocaleAcceptanceLevel(sourceWriteLocaleAcceptence);
			wfTmValidator.setTargetLocaleAcceptanceLevel(targetWriteLocaleAcceptence);
			wfTmValidator.setListener((entryCount, percentage, message) -> {
				if (validatorMonitor.donePerc(percentage - validatorMonitor.getCurrentPercentage())) {
					throw new IOException(PROCESS_ABORTED);
				}
			});
			validatorStats = wfTmValidator.validate();
			break;
		}

		return validatorStats;
	}
}
