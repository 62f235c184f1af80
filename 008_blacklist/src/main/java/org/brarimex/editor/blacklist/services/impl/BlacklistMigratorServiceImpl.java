/*
 * Converts an existing local blocklist into a newly created one at the same path. It exports the
 * blocklist's terms to a text file, deletes the old store, creates the blocklist again and imports
 * the exported file back. Before anything changes, createBlacklistBackup copies the store to a
 * uniquely named sibling directory. Failures after the export starts, and cancellations, call
 * rollback, which deletes whatever is at the original path, renames the backup back into place and
 * removes the temporary directory. The constructor builds the creator, importer, cores manager and
 * name generator, while the resources and export services arrive through the add methods and can
 * be cleared by the remove methods.
 */
package org.brarimex.editor.blacklist.services.impl;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistConnector;
import org.brarimex.editor.blacklist.services.BlacklistConnectorProcessor;
import org.brarimex.editor.blacklist.services.BlacklistImportType;
import org.brarimex.editor.blacklist.services.BlacklistMigratorExportService;
import org.brarimex.editor.blacklist.services.BlacklistMigratorService;
import org.brarimex.editor.blacklist.services.BlacklistMigratorServiceException;
import org.brarimex.editor.blacklist.services.BlacklistServiceException;
import org.brarimex.editor.blacklist.services.BlacklistTermImportPolicy;
import org.brarimex.editor.blacklist.services.importexport.BlacklistExportImportProcessResult;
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
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.solr.CoresRepositoryManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlacklistMigratorServiceImpl implements BlacklistMigratorService {

    /**
     * An underscore and this suffix are appended to the blocklist's file name to form the backup
     * directory's base name, so a blocklist named "terms" gives "terms_backup".
     */
    private static final String BLACKLIST_BACKUP_DIR_SUFFIX = "backup";
    /**
     * Base name handed to the unique name generator together with the temporary directory; the
     * export writes to the name the generator returns.
     */
    private static final String EXPORTED_TXT = "exported_blocklist.txt";
    private static final String FAILED_CREATE = Messages.getString("BlacklistMigratorServiceImpl.9");
    private static final String FAILED_CREATE_TEMPORARY = Messages.getString("BlacklistMigratorServiceImpl.3");
    private static final String FAILED_DELETE = Messages.getString("BlacklistMigratorServiceImpl.8");
    private static final String FAILED_EXPORT = Messages.getString("BlacklistMigratorServiceImpl.6");
    private static final Logger LOG = LoggerFactory.getLogger(BlacklistMigratorServiceImpl.class);
    private static final String MIGRATION_ABORTED = Messages.getString("BlacklistMigratorServiceImpl.4");
    private static final String MIGRATION_MESSAGE = Messages.getString("BlacklistMigratorServiceImpl.2");
    private static final String MIGRATION_TEMP_DIR = "migrationTemp";

    /**
     * Null until addAppResourcesService runs, and migrateBlacklist dereferences it without a
     * check, so it must be bound before any migration.
     */
    private AppResourcesService _appResourcesService;

    private BlacklistCreator _blacklistCreator;

    private BlacklistImporter _blacklistImporter;

    /**
     * Copies the store directory when the backup is taken; it is final and built in the
     * constructor, so unlike the service fields it is never replaced.
     */
    private final CoresRepositoryManager _coresManager;

    /**
     * Null until addBlacklistMigratorExportService runs, and migrateBlacklist uses it without a
     * check.
     */
    private BlacklistMigratorExportService _migratorExportService;

    private UniqueNameGenerator _uniqueNameGenerator;

    protected static final String IMPORT_ERROR_VIEWABLE = Messages.getString("BlacklistMigratorServiceImpl.0");
    protected static final String PARSE_ERROR_OCCURED_VIEWABLE = Messages.getString("BlacklistMigratorServiceImpl.1");

    /**
     * The two service fields are left unset here and must be supplied through the add methods
     * before migrateBlacklist is called.
     */
    public BlacklistMigratorServiceImpl() {
        _coresManager = new CoresRepositoryManager();
        setBlacklistCreator(new BlacklistCreator());
        setBlacklistImporter(new BlacklistImporter());
        setUniqueNameGenerator(new UniqueNameGenerator());
    }

    @Override
    public void migrateBlacklist(BlacklistConnectorProcessor connectorProcessor, String blacklistPath,
            String blacklistName, ProcessMonitor monitor, Locale targetLocale, String userAgent, boolean readOnly,
            boolean selected)
            throws TmException {
        monitor.message(MIGRATION_MESSAGE);
        File tempDir;
        BlacklistConnector connector;
        // The backup is taken before the temporary directory and export, so every later rollback
        // has a copy to restore. If the copy fails, its partial directory is deleted and the
        // TmException propagates with nothing else changed.
        String uniqueBackupPath = createBlacklistBackup(blacklistPath);
        String tempUserDirName = ContextHolder.getContext().getTempUserDir();
        try {
            tempDir = getAppResourcesService().getTempResourcesProvider()
                    .createTempDir(tempUserDirName, MIGRATION_TEMP_DIR);
        } catch (IOException e) {
            throw new BlacklistMigratorServiceException(FAILED_CREATE_TEMPORARY, e);
        }
        // The generator receives the temporary directory as well as the base name, so the export
        // path is chosen with that directory in view.
        String exportFilename = getUniqueNameGenerator()
                .generateName(tempDir, EXPORTED_TXT, new SimpleNameMatcher(), new SimpleNameCreator());
        String exportPath = new File(tempDir, exportFilename).getAbsolutePath();
        try {
            // The export reports to a sub-monitor created with 50.0, and the import later uses the
            // no-argument sub-monitor. A cancellation noticed right after the export restores the
            // backup and ends with ProcessCancelledException.
            getBlacklistMigratorExportService().export(blacklistPath, exportPath, monitor.getSubMonitor(50.0));
            rollbackIfAborted(blacklistPath, monitor, uniqueBackupPath, tempDir);
        } catch (TmException e) {
            rollback(blacklistPath, uniqueBackupPath, tempDir.getAbsolutePath());
            throw new BlacklistMigratorServiceException(FAILED_EXPORT, e);
        }

        // The old store must be gone so the new blocklist can be created at the same path. From
        // here on, the export file and the backup hold the terms.
        boolean fileDeleted = FileUtils.deleteFile(blacklistPath);
        if (!fileDeleted) {
            throw new BlacklistMigratorServiceException(FAILED_DELETE);
        }

        try {
            // The descriptor, connector and local store are all created for the original path and
            // name, so anything that refers to that location still finds the blocklist after
            // migration.
            BlacklistConnectionDescriptor localDescriptor = getBlacklistCreator()
                    .createLocalBlacklistDescriptor(blacklistPath, blacklistName, targetLocale, readOnly, selected);
            connector = getBlacklistCreator().createConnector(localDescriptor, connectorProcessor, userAgent);
            getBlacklistCreator().createLocalBlacklist(localDescriptor);
        } catch (BlacklistServiceException e) {
            rollback(blacklistPath, uniqueBackupPath, tempDir.getAbsolutePath());
            throw new BlacklistMigratorServiceException(FAILED_CREATE, e);
        }

        // The exported file is read back as the WF type with the APPEND policy into a blocklist
        // cleared before the import.
        BlacklistImportType importType = BlacklistImportType.WF;
        BlacklistTermImportPolicy policy = BlacklistTermImportPolicy.APPEND;
        boolean clearBeforeImport = true;

        LOG.info("Importing exported Blocklist");
        BlacklistExportImportProcessResult result = getBlacklistImporter().importBlacklistForMigration(
                connectorProcessor, connector, exportPath, importType, policy, clearBeforeImport,
                monitor.getSubMonitor());
        // The abort check runs again after the import, so a cancellation during the import also
        // restores the backup.
        rollbackIfAborted(blacklistPath, monitor, uniqueBackupPath, tempDir);
        try {
            // A null result skips error checking and counts as success.
            if (result != null) {
                processResultErrors(result);
            }
        } catch (BlacklistMigratorServiceException be) {
            rollback(blacklistPath, uniqueBackupPath, tempDir.getAbsolutePath());
            throw new BlacklistMigratorServiceException(be.getMessage(), be);
        } finally {
            FileUtils.deleteFile(tempDir.getAbsolutePath());
        }
        LOG.info("Blocklist migration executed successfully");
    }

    /**
     * FilenameUtils.getName takes the last path segment, so a path ending in "terms" gives the
     * base name "terms_backup". The name generator checks that base name against the parent
     * directory, and the store is copied to the resulting absolute path, which is returned for
     * later use by rollback.
     */
    private String createBlacklistBackup(String blacklistPath)
            throws TmException {
        String blacklistName = FilenameUtils.getName(blacklistPath);
        String backupParentDir = FilePathUtils.provideParentDir(blacklistPath);
        FileNameString backupDir = new FileNameString(blacklistName + "_" + BLACKLIST_BACKUP_DIR_SUFFIX);
        String exportBackupFilename = getUniqueNameGenerator().generateName(new File(backupParentDir),
                backupDir.toString(), new SimpleNameMatcher(), new SimpleNameCreator());
        String uniqueBackupPath = new File(backupParentDir, exportBackupFilename).getAbsolutePath();
        try {
            getCoresManager().copyCores(blacklistPath, uniqueBackupPath);
            return uniqueBackupPath;
        } catch (TmException e) {
            FileUtils.deleteFile(uniqueBackupPath);
            throw e;
        }

    }

    /**
     * Synchronized together with setAppResourcesService, so a service bound or cleared on another
     * thread is seen by the next migration.
     */
    private synchronized AppResourcesService getAppResourcesService() {
        return _appResourcesService;
    }

    private BlacklistCreator getBlacklistCreator() {
        return _blacklistCreator;
    }

    private BlacklistImporter getBlacklistImporter() {
        return _blacklistImporter;
    }

    private BlacklistMigratorExportService getBlacklistMigratorExportService() {
        return _migratorExportService;
    }

    private CoresRepositoryManager getCoresManager() {
        return _coresManager;
    }

    private UniqueNameGenerator getUniqueNameGenerator() {
        return _uniqueNameGenerator;
    }

    /**
     * The import error is checked first, so when a result holds both an import error and a parse
     * message only the import error is reported. A parse message is inserted into its message
     * template with String.format and is reported only when StringUtils.isNotEmpty accepts it.
     */
    private void processResultErrors(BlacklistExportImportProcessResult result) {
        Exception importError = result.getError();
        String parseError = result.getParseError();
        if (importError != null) {
            throw new BlacklistMigratorServiceException(IMPORT_ERROR_VIEWABLE, importError, true);
        }
        if (StringUtils.isNotEmpty(parseError)) {
            throw new BlacklistMigratorServiceException(String.format(PARSE_ERROR_OCCURED_VIEWABLE, parseError), true);
        }
    }

    /**
     * Each step logs and carries on when it fails, so a failed delete does not stop the rename or
     * the cleanup of the temporary directory. The original path is deleted first so the backup can
     * be renamed onto it.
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
     * Does nothing unless the monitor reports an abort. Otherwise it restores the backup, posts
     * the aborted message and throws ProcessCancelledException, which ends the migration.
     */
    private void rollbackIfAborted(String blacklistPath, ProcessMonitor monitor, String uniqueBackupPath, File tempDir)
            throws ProcessCancelledException {
        if (monitor.isAborted()) {
            rollback(blacklistPath, uniqueBackupPath, tempDir.getAbsolutePath());
            monitor.message(MIGRATION_ABORTED);
            throw new ProcessCancelledException();
        }
    }

    private synchronized void setAppResourcesService(AppResourcesService appResourcesService) {
        _appResourcesService = appResourcesService;
    }

    private void setBlacklistCreator(BlacklistCreator blacklistCreator) {
        _blacklistCreator = blacklistCreator;
    }

    private void setBlacklistImporter(BlacklistImporter blacklistImporter) {
        _blacklistImporter = blacklistImporter;
    }

    private void setBlacklistMigratorExportService(BlacklistMigratorExportService migratorExportService) {
        _migratorExportService = migratorExportService;
    }

    protected void setUniqueNameGenerator(UniqueNameGenerator uniqueNameGenerator) {
        _uniqueNameGenerator = uniqueNameGenerator;
    }

    protected void addAppResourcesService(AppResourcesService service) {
        setAppResourcesService(service);
    }

    protected void addBlacklistMigratorExportService(BlacklistMigratorExportService service) {
        setBlacklistMigratorExportService(service);
    }

    /**
     * The reference is cleared only when the given service equals the bound one, so removing a
     * service that was already replaced leaves the newer one in place.
     */
    protected void removeAppResourcesService(AppResourcesService service) {
        if (service.equals(getAppResourcesService())) {
            setAppResourcesService(null);
        }
    }

    /**
     * Uses the same equality check as removeAppResourcesService.
     */
    protected void removeBlacklistMigratorExportService(BlacklistMigratorExportService service) {
        if (service.equals(getBlacklistMigratorExportService())) {
            setBlacklistMigratorExportService(null);
        }
    }
}
