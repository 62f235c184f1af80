/*
 * Migrates a local glossary in place: it copies the glossary's cores to a uniquely named sibling
 * backup, exports the content to a text file in a temporary directory, deletes the glossary,
 * creates a fresh local glossary at the same path, and imports the exported file into it. After
 * the backup exists, export failure, creation failure, cancellation or import errors trigger
 * rollback, which deletes the new glossary, renames the backup back to the original path and
 * removes the temporary directory. The creator, importer and name generator are built by the
 * constructor. The app resources and export services must be bound through the add methods before
 * migrateGlossaries runs, since both are used without a null check.
 */
package org.brarimex.editor.glossary.services.impl;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.commons.utils.FilePathUtils;
import org.brarimex.editor.commons.utils.FileUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.glossary.descriptors.LocalGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryConnector;
import org.brarimex.editor.glossary.services.GlossaryConnectorProcessor;
import org.brarimex.editor.glossary.services.GlossaryImportType;
import org.brarimex.editor.glossary.services.GlossaryMigratorExportService;
import org.brarimex.editor.glossary.services.GlossaryMigratorService;
import org.brarimex.editor.glossary.services.GlossaryMigratorServiceException;
import org.brarimex.editor.glossary.services.GlossaryServiceException;
import org.brarimex.editor.glossary.services.TermImportPolicy;
import org.brarimex.editor.glossary.services.importexport.GlossaryExportImportProcessResult;
import org.brarimex.editor.name.UniqueNameGenerator;
import org.brarimex.editor.name.creator.SimpleNameCreator;
import org.brarimex.editor.name.matcher.SimpleNameMatcher;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.LocaleAcceptanceLevel;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.solr.CoresRepositoryManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no per-migration state in fields; all paths live in locals of migrateGlossaries.
 */
public class GlossaryMigratorServiceImpl implements GlossaryMigratorService {
	
	/**
	 * Base name for the export file; the name generator may alter it when the temp directory
	 * already holds that name.
	 */
	private static final String EXPORTED_TXT = "exported_glossary.txt";

	private static final String FAILED_CREATE = Messages.getString("GlossaryMigratorServiceImpl.7");

	private static final String FAILED_CREATE_TEMPORARY = Messages.getString("GlossaryMigratorServiceImpl.5");

	private static final String FAILED_DELETE = Messages.getString("GlossaryMigratorServiceImpl.6");

	private static final String FAILED_EXPORT = Messages.getString("GlossaryMigratorServiceImpl.3");

	/**
	 * Appended as "<glossary name>_backup" to form the backup directory name.
	 */
	private static final String GLOSSARY_BACKUP_DIR_SUFFIX = "backup";

	private static final Logger LOG = LoggerFactory.getLogger(GlossaryMigratorServiceImpl.class);

	private static final String MIGRATION_ABORTED = Messages.getString("GlossaryMigratorServiceImpl.4");

	private static final String MIGRATION_MESSAGE = Messages.getString("GlossaryMigratorServiceImpl.2");

	private static final String MIGRATION_TEMP_DIR = "migrationTemp";

	/**
	 * Both source and target locales are written with partial acceptance during the migration
	 * import.
	 */
	private static final LocaleAcceptanceLevel SOURCE_WRITE_LOCALE_ACCEPTANCE = LocaleAcceptanceLevel.PARTIAL;

	private static final LocaleAcceptanceLevel TARGET_WRITE_LOCALE_ACCEPTANCE = LocaleAcceptanceLevel.PARTIAL;

	protected static final String IMPORT_ERROR_VIEWABLE = Messages.getString("GlossaryMigratorServiceImpl.0");

	protected static final String PARSE_ERROR_OCCURED_VIEWABLE = Messages.getString("GlossaryMigratorServiceImpl.1");

	private AppResourcesService _appResourcesService;

	/**
	 * Created here rather than injected, so tests cannot replace the cores copy through a setter.
	 */
	private final CoresRepositoryManager _coresManager = new CoresRepositoryManager();

	private GlossaryCreator _glossaryCreator;

	private GlossaryImporter _glossaryImporter;

	private GlossaryMigratorExportService _migratorExportService;

	private UniqueNameGenerator _uniqueNameGenerator;

	/**
	 * Only the creator, importer and name generator are set here; the two injected services stay
	 * null until bound.
	 */
	public GlossaryMigratorServiceImpl() {

		setGlossaryCreator(new GlossaryCreator());
		setGlossaryImporter(new GlossaryImporter());
		setUniqueNameGenerator(new UniqueNameGenerator());
	}

	/**
	 * The steps run in a fixed order: backup, temp dir, export, delete, recreate, import, error
	 * check. Deleting before the export succeeds would lose the data, and each rollback relies on
	 * the backup made first.
	 */
	@Override
	public void migrateGlossaries(GlossaryConnectorProcessor connectorProcessor, String glossaryPath,
								  String glossaryName, ProcessMonitor monitor, Locale sourceLocale, Locale targetLocale, String userAgent)
			throws TmException {

		// preparing backup
		monitor.message(MIGRATION_MESSAGE);
		// Made before anything is touched so every later failure point has a copy to restore from.
		String uniqueBackupPath = createGlossaryBackup(glossaryPath);

		// creating temp dir
		String tempUserDirName = ContextHolder.getContext().getTempUserDir();
		File tempDir;
		try {
			// An IOException here is wrapped without rollback, because the glossary itself has not
			// been changed yet.
			tempDir = getAppResourcesService().getTempResourcesProvider().createTempDir(tempUserDirName, MIGRATION_TEMP_DIR);
		} catch (IOException e) {
			throw new GlossaryMigratorServiceException(FAILED_CREATE_TEMPORARY, e);
		}

		// export glossary to temp dir
		String exportFilename = getUniqueNameGenerator().generateName(tempDir, EXPORTED_TXT, new SimpleNameMatcher(),
				new SimpleNameCreator());
		// Absolute path is needed because the export service and the importer receive only the
		// string.
		String exportPath = new File(tempDir, exportFilename).getAbsolutePath();
		try {
			// The abort check follows the export so a cancellation during export restores the
			// backup before the original is deleted.
			getGlossaryMigratorExportService().export(glossaryPath, exportPath, monitor.getSubMonitor(50d));
			rollbackIfAborted(glossaryPath, monitor, uniqueBackupPath, tempDir);
		} catch (TmException e) {
			rollback(glossaryPath, uniqueBackupPath, tempDir.getAbsolutePath());
			throw new GlossaryMigratorServiceException(FAILED_EXPORT, e);
		}

		// delete the original glossary
		boolean fileDeleted = FileUtils.deleteFile(glossaryPath);
		if (!fileDeleted) {
			throw new GlossaryMigratorServiceException(FAILED_DELETE);
		}

		// prepare new connection
		GlossaryConnector connector;
		LocalGlossaryConnectionDescriptor localDescriptor;
		try {
			boolean readOnly = false;
			boolean selected = true;
			// The new descriptor is writable and selected; connector creation precedes glossary
			// creation, and any GlossaryServiceException from the three calls restores the backup.
			localDescriptor = getGlossaryCreator().createLocalGlossaryDescriptor(glossaryPath, glossaryName, sourceLocale,
					targetLocale, readOnly, selected);
			connector = getGlossaryCreator().createConnector(localDescriptor, connectorProcessor, userAgent);
			getGlossaryCreator().createLocalGlossary(localDescriptor);
		} catch (GlossaryServiceException e) {
			rollback(glossaryPath, uniqueBackupPath, tempDir.getAbsolutePath());
			throw new GlossaryMigratorServiceException(FAILED_CREATE, e);
		}

		// importing to new Glossary
		GlossaryImportType importType = GlossaryImportType.WF;
		TermImportPolicy policy = TermImportPolicy.APPEND;
		boolean clearBeforeImport = true;
		LOG.info("Importing exported Glossary");
		GlossaryExportImportProcessResult result = getGlossaryImporter().importGlossaryForMigration(connectorProcessor,
				connector, exportPath, importType, policy, clearBeforeImport, SOURCE_WRITE_LOCALE_ACCEPTANCE,
				TARGET_WRITE_LOCALE_ACCEPTANCE, monitor.getSubMonitor());

		// if aborted Rollback files
		rollbackIfAborted(glossaryPath, monitor, uniqueBackupPath, tempDir);

		// check import errors, then delete migrationTemp
		try {
			// A null result is treated as success and skips the error checks.
			if (null != result) {
				processResultErrors(result);
			}
		} catch (GlossaryMigratorServiceException ge) {
			// Import or parse errors restore the backup; the rethrown exception keeps the original
			// message and chains the caught one.
			rollback(glossaryPath, uniqueBackupPath, tempDir.getAbsolutePath());
			throw new GlossaryMigratorServiceException(ge.getMessage(), ge);
		} finally {
			// Runs on both success and failure, so the temp directory is removed even when
			// rollback already deleted it, in which case the delete result is ignored.
			FileUtils.deleteFile(tempDir.getAbsolutePath());
		}
		LOG.info("Glossary migration executed successfully");
	}

	/**
	 * For "/data/terms" this yields parent "/data" and base name "terms_backup", made unique
	 * within "/data", then copies the cores there and returns the absolute backup path.
	 */
	private String createGlossaryBackup(String glossaryPath) throws TmException {

		String glossaryName = FilenameUtils.getName(glossaryPath);
		String backupParentDir = FilePathUtils.provideParentDir(glossaryPath);
		FileNameString backupDir = new FileNameString(glossaryName + "_" + GLOSSARY_BACKUP_DIR_SUFFIX);
		String exportBackupFilename = getUniqueNameGenerator().generateName(new File(backupParentDir),
				backupDir.toString(), new SimpleNameMatcher(), new SimpleNameCreator());
		String uniqueBackupPath = new File(backupParentDir, exportBackupFilename).getAbsolutePath();
		try {
			getCoresManager().copyCores(glossaryPath, uniqueBackupPath);
		} catch (TmException e) {
			// Removes a partially written backup before rethrowing, so a failed copy leaves no
			// stray directory.
			FileUtils.deleteFile(uniqueBackupPath);
			throw e;
		}

		return uniqueBackupPath;
	}

	private synchronized AppResourcesService getAppResourcesService() {
		return _appResourcesService;
	}

	private CoresRepositoryManager getCoresManager() {
		return _coresManager;
	}

	private GlossaryCreator getGlossaryCreator() {
		return _glossaryCreator;
	}

	private GlossaryImporter getGlossaryImporter() {
		return _glossaryImporter;
	}

	private GlossaryMigratorExportService getGlossaryMigratorExportService() {
		return _migratorExportService;
	}

	private UniqueNameGenerator getUniqueNameGenerator() {
		return _uniqueNameGenerator;
	}

	/**
	 * An import exception takes precedence over a parse error; the parse error text is formatted
	 * into the viewable message. A null or empty parse error with no exception passes silently.
	 */
	private void processResultErrors(GlossaryExportImportProcessResult result) {
		Exception importError = result.getException();
		String parseError = result.getParseError();
		if (null != importError) {
			throw new GlossaryMigratorServiceException(IMPORT_ERROR_VIEWABLE, importError, true);
		}
		if (StringUtils.isNotEmpty(parseError)) {
			throw new GlossaryMigratorServiceException(String.format(PARSE_ERROR_OCCURED_VIEWABLE, parseError), true);
		}
	}

	/**
	 * Three independent steps whose failures are only logged, so each step still runs when an
	 * earlier one fails. The new glossary must be deleted first, or the rename of the backup onto
	 * its path would fail.
	 */
	private void rollback(String originalPath, String backupPath, String tempMigrationDir) {
		if (!FileUtils.deleteFile(originalPath)) {
			LOG.error("Failed to delete new dir");
		}

		File backup = new File(backupPath);
		if (!backup.renameTo(new File(originalPath))) {
			LOG.error("Failed to rename backup dir");
		}

		if (!FileUtils.deleteFile(tempMigrationDir)) {
			LOG.error("Failed to delete temporary migration dir");
		}
	}

	/**
	 * Checked at fixed points only, so cancellation takes effect after the current export or
	 * import call returns; the abort message is sent after files are restored.
	 */
	private void rollbackIfAborted(String glossaryPath, ProcessMonitor monitor, String uniqueBackupPath, File tempDir)
			throws ProcessCancelledException {
		if (monitor.isAborted()) {
			rollback(glossaryPath, uniqueBackupPath, tempDir.getAbsolutePath());
			monitor.message(MIGRATION_ABORTED);
			throw new ProcessCancelledException();
		}
	}

	private synchronized void setAppResourcesService(AppResourcesService appResourcesService) {
		_appResourcesService = appResourcesService;
	}

	private void setGlossaryCreator(GlossaryCreator glossaryCreator) {
		_glossaryCreator = glossaryCreator;
	}

	private void setGlossaryImporter(GlossaryImporter glossaryImporter) {
		_glossaryImporter = glossaryImporter;
	}

	private void setGlossaryMigratorExportService(GlossaryMigratorExportService migratorExportService) {
		_migratorExportService = migratorExportService;
	}

	/**
	 * Protected so a subclass can swap in a different name generator after construction.
	 */
	protected void setUniqueNameGenerator(UniqueNameGenerator uniqueNameGenerator) {
		_uniqueNameGenerator = uniqueNameGenerator;
	}

	protected void addAppResourcesService(AppResourcesService service) {
		setAppResourcesService(service);
	}

	protected void addGlossaryMigratorExportService(GlossaryMigratorExportService service) {
		setGlossaryMigratorExportService(service);
	}

	/**
	 * Clears only when the departing service is the bound one, leaving a replacement binding
	 * untouched.
	 */
	protected void removeAppResourcesService(AppResourcesService service) {
		if (service.equals(getAppResourcesService())) {
			setAppResourcesService(null);
		}
	}

	protected void removeGlossaryMigratorExportService(GlossaryMigratorExportService service) {
		if (service.equals(getGlossaryMigratorExportService())) {
			setGlossaryMigratorExportService(null);
		}
	}

}
