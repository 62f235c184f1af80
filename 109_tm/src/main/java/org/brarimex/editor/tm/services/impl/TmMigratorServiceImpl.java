/*
 * Migrates a local TM in place: it backs the TM up, exports it to TMX, recreates it empty and
 * imports the TMX again, restoring the backup on failure or abort. migrateTm runs the steps in a
 * fixed order. First createTmBackup copies the TM's cores to a uniquely named sibling directory.
 * Then the export service writes the TMX into a new temporary directory, the original TM directory
 * is deleted, TmCreator builds a new local TM and connector from the same descriptor, and
 * TmImporter loads the TMX back. Failures in export, deletion, TM creation or result checking, and
 * aborts seen at the two checkpoints, go through rollback, which puts the backup back at the TM
 * path and removes the temporary directory. The app resources and export services arrive only
 * through the add and remove methods, so both must be set before migrateTm runs.
 */
package org.brarimex.editor.tm.services.impl;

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
import org.brarimex.editor.name.UniqueNameGenerator;
import org.brarimex.editor.name.creator.SimpleNameCreator;
import org.brarimex.editor.name.matcher.SimpleNameMatcher;
import org.brarimex.editor.tm.services.ETmImportType;
import org.brarimex.editor.tm.services.ETuImportOption;
import org.brarimex.editor.tm.services.LocalTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnector;
import org.brarimex.editor.tm.services.TmConnectorProcessor;
import org.brarimex.editor.tm.services.TmLocaleAcceptanceLevelDescriptor;
import org.brarimex.editor.tm.services.TmMigratorExportService;
import org.brarimex.editor.tm.services.TmMigratorService;
import org.brarimex.editor.tm.services.TmMigratorServiceException;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.tm.services.importexport.TmExportImportProcessResult;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.solr.CoresRepositoryManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TmMigratorServiceImpl implements TmMigratorService {

  /**
   * Format pattern that processResultErrors fills with the exported file's name when the import
   * reports an exception.
   */
  private static final String ERORR_IMPORT = Messages.getString("TmMigratorServiceImpl.0"); //$NON-NLS-1$

  /**
   * Format pattern that processResultErrors fills with the parser's error text.
   */
  private static final String ERROR_PARSE = Messages.getString("TmMigratorServiceImpl.1"); //$NON-NLS-1$

  /**
   * Base name handed to UniqueNameGenerator, which derives the file name actually used inside the
   * temporary directory.
   */
  private static final String EXPORTED_TMX = "exported_tm.tmx"; //$NON-NLS-1$

  private static final String FAILED_CREATE_TEMPORARY = Messages.getString("TmMigratorServiceImpl.4"); //$NON-NLS-1$

  private static final String FAILED_DELETE = Messages.getString("TmMigratorServiceImpl.10"); //$NON-NLS-1$

  private static final String FAILED_EXPORT = Messages.getString("TmMigratorServiceImpl.8"); //$NON-NLS-1$

  private static final Logger LOG = LoggerFactory.getLogger(TmMigratorServiceImpl.class);

  private static final String MIGRATION_ABORTED = Messages.getString("TmMigratorServiceImpl.3"); //$NON-NLS-1$

  private static final String MIGRATION_MESSAGE = Messages.getString("TmMigratorServiceImpl.2"); //$NON-NLS-1$

  private static final String MIGRATION_TEMP_DIR = "migrationTemp"; //$NON-NLS-1$

  /**
   * Joined to the TM directory name with an underscore to form the backup name, so TM "myTm" gives
   * "myTm_backup" before uniqueness is applied.
   */
  private static final String TM_BACKUP_DIR_SUFFIX = "backup"; //$NON-NLS-1$

  private AppResourcesService _appResourcesService;

  /**
   * Copies the TM's cores into the backup directory; built here rather than injected.
   */
  private final CoresRepositoryManager _coresManager = new CoresRepositoryManager();

  private TmMigratorExportService _migratorExportService;

  private TmCreator _tmCreator;

  private TmImporter _tmImporter;

  private UniqueNameGenerator _uniqueNameGenerator;

  /**
   * Creates the creator, importer and name generator itself; the app resources and export services
   * stay null until addAppResourcesService and addTmMigratorExportService are called.
   */
  public TmMigratorServiceImpl() {
    setTmCreator(new TmCreator());
    setTmImporter(new TmImporter());
    setUniqueNameGenerator(new UniqueNameGenerator());
  }

  @Override
  public void migrateTm(TmConnectorProcessor tmConnectorProcessor, TmLocaleAcceptanceLevelDescriptor tmLocaleAcceptanceLevelDesc,
          TmConnectionDescriptor descriptor, ProcessMonitor monitor, String userAgent, TmOptionsConfigurationItem tmOptionsItem)
          throws TmException {

    monitor.message(MIGRATION_MESSAGE);

    String tmUrl = descriptor.getUrl();

    // The backup is taken before anything is changed, so every later rollback has a copy to
    // restore; if copying fails the exception propagates with the TM untouched.
    String uniqueBackupPath = createTmBackup(tmUrl);

    String tempUserDirName = ContextHolder.getContext().getTempUserDir();

    File tempDir;
    try {
      // The temporary directory holds the exported TMX; its path is also passed to rollback so
      // that it is removed on failure.
      tempDir = getAppResourcesService().getTempResourcesProvider().createTempDir(tempUserDirName, MIGRATION_TEMP_DIR);
    } catch (IOException e) {
      throw new TmMigratorServiceException(FAILED_CREATE_TEMPORARY, e);
    }

    String exportFilename = getUniqueNameGenerator().generateName(tempDir, EXPORTED_TMX, new SimpleNameMatcher(), new SimpleNameCreator());

    String exportPath = new File(tempDir, exportFilename).getAbsolutePath();

    try {
      // The export reports progress through a sub-monitor weighted 50.0; the import later uses its
      // own sub-monitor.
      getTmMigratorExportService().export(tmUrl, exportPath, monitor.getSubMonitor(50.0));

      // First abort checkpoint: an abort here restores the backup and throws
      // ProcessCancelledException before the original TM is deleted.
      rollbackIfAborted(monitor, tmUrl, uniqueBackupPath, tempDir);
    } catch (TmException e) {
      rollback(tmUrl, uniqueBackupPath, tempDir.getAbsolutePath());
      throw new TmMigratorServiceException(FAILED_EXPORT, e);
    }

    // The original TM directory is removed before createLocalTm receives the same descriptor; if
    // deletion fails the backup is restored and migration stops.
    boolean fileDeleted = FileUtils.deleteFile(tmUrl);
    if (!fileDeleted) {
      rollback(tmUrl, uniqueBackupPath, tempDir.getAbsolutePath());
      throw new TmMigratorServiceException(FAILED_DELETE);
    }

    TmConnectionDescriptor localDescriptor;
    TmConnector connector;
    try {

      // The cast makes a LocalTmConnectionDescriptor a precondition of migration; the new TM is
      // made writable so that the import can fill it.
      localDescriptor = getTmCreator().createLocalTm((LocalTmConnectionDescriptor) descriptor);
      localDescriptor.setReadOnly(false);

      connector = getTmCreator().createConnector(localDescriptor, tmConnectorProcessor, userAgent, tmOptionsItem);
    } catch (TmServiceException e) {
      rollback(tmUrl, uniqueBackupPath, tempDir.getAbsolutePath());
      throw new TmMigratorServiceException(e.getMessage(), e);
    }

    // The new TM is cleared before import and units are appended to it, with the TMX as the only
    // source.
    boolean clearBeforeImport = true;

    ETmImportType importType = ETmImportType.TMX;

    ETuImportOption tuImportOption = ETuImportOption.APPEND;

    LOG.info("Importing exported TM");

    ProcessMonitor importMonitor = monitor.getSubMonitor();

    // Only the write-side locale acceptance levels are passed on, because the import writes into
    // the new TM.
    TmExportImportProcessResult result = getTmImporter().importTUsForMigration(tmConnectorProcessor, connector, exportPath,
            importType, tuImportOption, clearBeforeImport, tmLocaleAcceptanceLevelDesc.getSourceWriteLocaleAcceptance(),
            tmLocaleAcceptanceLevelDesc.getTargetWriteLocaleAcceptance(), importMonitor, tmOptionsItem, localDescriptor);

    // Second abort checkpoint: rollback deletes the newly imported TM and puts the backup back in
    // its place.
    rollbackIfAborted(monitor, tmUrl, uniqueBackupPath, tempDir);

    try {
      // A null result skips the error check, and the migration is logged as successful.
      if (result != null) {
        processResultErrors(exportPath, result);
      }
    } catch (TmMigratorServiceException te) {
      // Import or parse errors found in the result trigger rollback and are rethrown with the same
      // message.
      rollback(tmUrl, uniqueBackupPath, tempDir.getAbsolutePath());
      throw new TmMigratorServiceException(te.getMessage(), te);
    } finally {
      // Runs on success and on failure alike; on failure rollback has already tried to delete this
      // directory.
      FileUtils.deleteFile(tempDir.getAbsolutePath());
    }

    LOG.info("TM migration executed successfully");
  }

  /**
   * Copies the TM at tmPath into a sibling directory named after it plus "_backup", made unique
   * within the parent, and returns that absolute path. For example, "/tms/myTm" is copied to
   * "/tms/myTm_backup" if that name is free. On a copy failure the partial backup is deleted and
   * the TmException is rethrown, so no backup directory is left behind.
   */
  private String createTmBackup(String tmPath) throws TmException {
    String tmName = FilenameUtils.getName(tmPath);

    String backupParentDir = FilePathUtils.provideParentDir(tmPath);

    FileNameString backupDir = new FileNameString(tmName + "_" + TM_BACKUP_DIR_SUFFIX);

    String uniqueBackupDirName = getUniqueNameGenerator().generateName(new File(backupParentDir), backupDir.toString(),
            new SimpleNameMatcher(), new SimpleNameCreator());

    String uniqueBackupPath = new File(backupParentDir, uniqueBackupDirName).getAbsolutePath();

    try {
      getCoresManager().copyCores(tmPath, uniqueBackupPath);

      return uniqueBackupPath;
    } catch (TmException e) {
      FileUtils.deleteFile(uniqueBackupPath);

      throw e;
    }
  }

  /**
   * Synchronized together with setAppResourcesService, because the service can be bound or unbound
   * while a migration reads it.
   */
  private synchronized AppResourcesService getAppResourcesService() {
    return _appResourcesService;
  }

  private CoresRepositoryManager getCoresManager() {
    return _coresManager;
  }

  private TmCreator getTmCreator() {
    return _tmCreator;
  }

  private TmImporter getTmImporter() {
    return _tmImporter;
  }

  private TmMigratorExportService getTmMigratorExportService() {
    return _migratorExportService;
  }

  private UniqueNameGenerator getUniqueNameGenerator() {
    return _uniqueNameGenerator;
  }

  /**
   * The import exception is checked before the parse error, so when both are present only the
   * import error is reported. The message names the file only, such as "exported_tm.tmx", not its
   * full path.
   */
  private void processResultErrors(String importPath, TmExportImportProcessResult result) {
    Exception importError = result.getError();
    String parseError = result.getParseError();

    String name = new File(importPath).getName();
    if (importError != null) {
      throw new TmMigratorServiceException(String.format(ERORR_IMPORT, name), importError, true);
    }

    if (StringUtils.isNotEmpty(parseError)) {
      throw new TmMigratorServiceException(String.format(ERROR_PARSE, parseError), true);
    }
  }

  /**
   * Restores the backup at originalPath and cleans up. Each step logs its own failure and the next
   * step still runs, so one failed step does not stop the others. Deleting originalPath first
   * removes the new or partial TM, clearing the path that the backup is then renamed to.
   */
  private void rollback(String originalPath, String backupPath, String tempMigrationDir) {
    if (!FileUtils.deleteFile(originalPath))
      LOG.error("Failed to delete new dir");

    File backup = new File(backupPath);

    if (backup.renameTo(new File(originalPath))) {
      if (!FileUtils.deleteFile(backupPath))
        LOG.error("Failed to delete backup dir");
    } else
      LOG.error("Failed to rename backup dir");

    if (!FileUtils.deleteFile(tempMigrationDir))
      LOG.error("Failed to delete temporary migration dir");
  }

  /**
   * Shared abort check: when the monitor reports an abort, it rolls back, tells the user that
   * migration was aborted, and ends the migration with ProcessCancelledException.
   */
  private void rollbackIfAborted(ProcessMonitor monitor, String tmUrl, String uniqueBackupPath, File tempDir) throws TmException {
    if (monitor.isAborted()) {
      rollback(tmUrl, uniqueBackupPath, tempDir.getAbsolutePath());

      monitor.message(MIGRATION_ABORTED);

      throw new ProcessCancelledException();
    }
  }

  private synchronized void setAppResourcesService(AppResourcesService appResourcesService) {
    _appResourcesService = appResourcesService;
  }

  private void setTmCreator(TmCreator tmCreator) {
    _tmCreator = tmCreator;
  }

  private void setTmImporter(TmImporter tmImporter) {
    _tmImporter = tmImporter;
  }

  private void setTmMigratorExportService(TmMigratorExportService migratorExportService) {
    _migratorExportService = migratorExportService;
  }

  private void setUniqueNameGenerator(UniqueNameGenerator uniqueNameGenerator) {
    _uniqueNameGenerator = uniqueNameGenerator;
  }

  protected void addAppResourcesService(AppResourcesService service) {
    setAppResourcesService(service);
  }

  protected void addTmMigratorExportService(TmMigratorExportService service) {
    setTmMigratorExportService(service);
  }

  /**
   * Clears the field only when the given service equals the current one, so unbinding an older
   * service does not drop a newer one.
   */
  protected void removeAppResourcesService(AppResourcesService service) {
    if (service.equals(getAppResourcesService())) {
      setAppResourcesService(null);
    }
  }

  /**
   * Same equality guard as removeAppResourcesService, applied to the export service.
   */
  protected void removeTmMigratorExportService(TmMigratorExportService service) {
    if (service.equals(getTmMigratorExportService())) {
      setTmMigratorExportService(null);
    }
  }
}
