/*
 * Repairs a TM repository after a failed connection, choosing the repair by the exception's type.
 * For an unsupported repository version it can copy the repository's cores to a numbered backup
 * directory beside it. It then upgrades the local Solr repository in place and reports progress
 * messages to the monitor. A fatal version error is passed to the migrator service, but only in
 * the longer overload. Both public overloads return true when a repair ran and false when the type
 * has none, and a TmException from the repair itself propagates.
 */
package org.brarimex.editor.tm.services.impl;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.commons.process.DummyProcessMonitor;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.commons.utils.FilePathUtils;
import org.brarimex.editor.name.creator.DirNameCreator;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnectorProcessorProvider;
import org.brarimex.editor.tm.services.TmLocaleAcceptanceLevelDescriptor;
import org.brarimex.editor.tm.services.TmMigratorServiceProvider;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmUrlHelper;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.TmFatalVersionException;
import org.brarimex.tm3.api.TmUnsupportedRepositoryVersionException;
import org.brarimex.tm3.solr.CoresRepositoryManager;
import org.brarimex.tm3.solr.LocalSolrRepositoryManager;
import org.brarimex.tm3.solr.SolrConnectorProvider;
import org.brarimex.tm3.solr.tm.model.LocalSolrTmConnectionInfo;

public class TmExceptionFixer {

    /**
     * Appended after "_" to the TM folder name to form the backup base name, e.g.
     * "movieXlifftm_backup".
     */
    private static final String TM_BACKUP_DIR_SUFFIX = "backup";

    /**
     * Copies cores into the backup; the protected constructor lets a different manager be
     * supplied.
     */
    private final CoresRepositoryManager _coresManager;

    private final DirNameCreator _dirNameCreator;

    public TmExceptionFixer() {
        this(new CoresRepositoryManager());
    }

    protected TmExceptionFixer(CoresRepositoryManager coresManager) {
        _coresManager = coresManager;
        _dirNameCreator = new DirNameCreator();
    }

    /**
     * T must supply both the migrator service and the connector processor, because the
     * fatal-version branch uses both.
     */
    public <T extends TmMigratorServiceProvider & TmConnectorProcessorProvider> boolean fixSingleException(
            T serviceProvider,
            TmException tmException,
            ConnectionInfo connectionInfo,
            TmOptionsConfigurationItem tmOptionsItem,
            ProcessMonitor monitor,
            boolean createBackupIfReindexing,
            TmLocaleAcceptanceLevelDescriptor acceptanceDesc,
            TmConnectionDescriptor descriptor) throws TmException {
        ProcessMonitor processMonitor = prepareMonitor(monitor);
        boolean fixed = true;
        // The instanceof tests run in this order, so an exception matching both types takes this
        // upgrade branch and is not migrated.
        if (tmException instanceof TmUnsupportedRepositoryVersionException) {
            fixTmUnsupportedRepositoryVersionException(connectionInfo,
                                                       processMonitor,
                                                       createBackupIfReindexing);

        } else if (tmException instanceof TmFatalVersionException) {
            // Takes the user agent from connectionInfo, so connectionInfo must be non-null here;
            // the other arguments are passed through as given.
            serviceProvider.getTmMigratorService()
                           .migrateTm(serviceProvider.getTmConnectorProcessor(),
                                      acceptanceDesc,
                                      descriptor,
                                      processMonitor,
                                      connectionInfo.getUserAgent(),
                                      tmOptionsItem);
        } else {
            // Nothing is done for other types; returning false tells the caller to rethrow.
            fixed = false;
        }
        return fixed;
    }

    /**
     * Same as the longer overload without migration, so a TmFatalVersionException returns false
     * here like any other unhandled type.
     */
    public boolean fixSingleException(TmException tmException,
            ConnectionInfo connectionInfo,
            ProcessMonitor monitor,
            boolean createBackupIfReindexing) throws TmException {
        ProcessMonitor processMonitor = prepareMonitor(monitor);
        boolean fixed = true;
        if (tmException instanceof TmUnsupportedRepositoryVersionException) {
            fixTmUnsupportedRepositoryVersionException(connectionInfo,
                                                       processMonitor,
                                                       createBackupIfReindexing);
        } else {
            fixed = false;
        }
        return fixed;
    }

    private void createTmBackup(String tmPath) throws TmException {
        // tmName is the last path element, e.g. "/tms/movieXlifftm" gives "movieXlifftm"; the
        // backup goes into the parent directory from FilePathUtils.
        String tmName = FilenameUtils.getName(tmPath);
        String backupParentDir = FilePathUtils.provideParentDir(tmPath);
        // as we have unique tm names in one environment (only editor
        // roots or glex roots will be in one environment) -
        // we can create backup name by just adding continuous number
        // to it (like movieXlifftm_backup1, movieXlifftm_backup2, etc)
        long count = Arrays.asList(new File(backupParentDir).list())
                           .stream()
                           .filter(fileName -> fileName.startsWith(tmName))
                           .count();
        // count includes every entry in the parent whose name starts with tmName, the TM folder
        // itself among them; with the folder plus one backup count is 2 and the suffix is "2",
        // while the folder alone gives 1 and an empty suffix.
        String suffix = count > 1 ? String.valueOf(count) : "";
        FileNameString backupDir = new FileNameString(tmName + "_"
                + TM_BACKUP_DIR_SUFFIX);
        // DirNameCreator builds the final backup path from the base name, parent directory and
        // suffix.
        String uniqueBackupPath = getDirNameCreator().backupCreate(backupDir,
                                                                   backupParentDir,
                                                                   suffix)
                                                     .toString();
        // The cores are copied before any upgrade starts, so the copy holds the repository in its
        // old format.
        getCoresManager().copyCores(tmPath, uniqueBackupPath);
    }

    private void fixTmUnsupportedRepositoryVersionException(
            ConnectionInfo connectionInfo,
            ProcessMonitor monitor,
            boolean createBackup) throws TmException {

        // TODO currently we support only local solr connections

        String tmPath = ((LocalSolrTmConnectionInfo) connectionInfo).getPath();
        // connectionInfo must be a LocalSolrTmConnectionInfo or the cast above raises
        // ClassCastException; the backup runs first so the original cores survive the upgrade.
        if (createBackup) {
            monitor.message(Messages.getString("TmExceptionFixer.2")); //$NON-NLS-1$
            createTmBackup(tmPath);
        }
        monitor.message(Messages.getString("TmExceptionFixer.0")); //$NON-NLS-1$
        // A new local repository manager is created for each repair.
        LocalSolrRepositoryManager manager = new SolrConnectorProvider().createLocalRepositoryManager();
        // The path is turned into a URL with TmUrlHelper.correct and the "local" scheme before the
        // upgrade.
        String url = TmUrlHelper.correct(tmPath, "local");
        manager.updateRepositoryToLatestVersion(url, null);
        // Sent only if the upgrade returned without throwing.
        monitor.message(Messages.getString("TmExceptionFixer.1")); //$NON-NLS-1$
    }

    private CoresRepositoryManager getCoresManager() {
        return _coresManager;
    }

    private DirNameCreator getDirNameCreator() {
        return _dirNameCreator;
    }

    private ProcessMonitor prepareMonitor(ProcessMonitor monitor) {
        // A null monitor becomes a DummyProcessMonitor, so the repair steps can call message
        // without null checks.
        return monitor == null ? new DummyProcessMonitor() : monitor;
    }
}
