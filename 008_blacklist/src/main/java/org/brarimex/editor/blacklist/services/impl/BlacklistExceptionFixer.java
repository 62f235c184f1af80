/*
 * Repairs a local Solr-backed blacklist after a TmException by matching the exception type to a
 * repair. An unsupported repository version gets an optional backup copy of the cores and then an
 * in-place upgrade to the latest version. A fatal version error, handled only by the generic
 * overload, gets a full migration through the provider's migrator service. Both repairs cast the
 * connection info to LocalSolrBlacklistConnectionInfo to get its path. Each overload returns true
 * when a repair ran without throwing and false when the exception type has no repair; a null
 * monitor is replaced by a dummy first.
 */
package org.brarimex.editor.blacklist.services.impl;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.blacklist.services.BlacklistConnectorProcessorProvider;
import org.brarimex.editor.blacklist.services.BlacklistMigratorServiceProvider;
import org.brarimex.editor.blacklist.services.BlacklistUrlHelper;
import org.brarimex.editor.commons.process.DummyProcessMonitor;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.commons.utils.FilePathUtils;
import org.brarimex.editor.name.creator.DirNameCreator;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.ServerInfo;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.TmFatalVersionException;
import org.brarimex.tm3.api.TmUnsupportedRepositoryVersionException;
import org.brarimex.tm3.commonlayer.BlacklistRepositoriesProvider;
import org.brarimex.tm3.solr.CoresRepositoryManager;
import org.brarimex.tm3.solr.LocalSolrRepositoryManager;
import org.brarimex.tm3.solr.SolrConnectorProvider;
import org.brarimex.tm3.solr.blacklist.model.LocalSolrBlacklistConnectionInfo;

public class BlacklistExceptionFixer {

    private static final String BLACKLIST_BACKUP_DIR_SUFFIX = "backup"; // $NON-NLS-1$

    /**
     * Created once per fixer and reused for every backup copy.
     */
    private final CoresRepositoryManager _coresManager = new CoresRepositoryManager();

    private final DirNameCreator _dirNameCreator = new DirNameCreator();

    /**
     * The intersection type lets one provider object supply both the migrator service and the
     * connector processor used by the migration. The unsupported-version check comes first, so an
     * exception matching both types is upgraded, not migrated. Errors during a repair propagate as
     * TmException instead of returning false.
     */
    public <T extends BlacklistMigratorServiceProvider & BlacklistConnectorProcessorProvider> boolean fixSingleException(
            T serviceProvider, TmException tmException, ConnectionInfo connectionInfo,
            ProcessMonitor monitor, boolean createBackupIfReindexing,
            String userAgent, BlacklistRepositoriesProvider repositoriesProvider)
    		throws TmException {
    	
    	ProcessMonitor processMonitor = prepareMonitor(monitor);
    	
    	boolean fixed = true;
    	
        if (tmException instanceof TmUnsupportedRepositoryVersionException) {
            fixTmUnsupportedRepositoryVersionException(connectionInfo, processMonitor, createBackupIfReindexing);
        }
        else if (tmException instanceof TmFatalVersionException) {
            // Migration gets the prepared monitor, never null.
            fixTmFatalVersionException(serviceProvider, connectionInfo, processMonitor, userAgent, repositoriesProvider);        	
        } else {
        	
        	fixed = false;
        }

        return fixed;
    }

    /**
     * Same as the generic overload without the migration branch: a TmFatalVersionException that is
     * not also an unsupported-version exception returns false here.
     */
    public boolean fixSingleException(
            TmException tmException, ConnectionInfo connectionInfo,
            ProcessMonitor monitor, boolean createBackupIfReindexing)
    		throws TmException {
    	
    	ProcessMonitor processMonitor = prepareMonitor(monitor);
    	
    	boolean fixed = true;
    	
        if (tmException instanceof TmUnsupportedRepositoryVersionException) {
            fixTmUnsupportedRepositoryVersionException(connectionInfo, processMonitor, createBackupIfReindexing);
        } else {        	
        	fixed = false;
        }

        return fixed;
    }    

    /**
     * Copies the blacklist cores into a backup directory under the same parent, using the
     * blacklist name with _backup appended, so terms gives terms_backup, plus a suffix. The suffix
     * counts parent entries whose names start with the blacklist name, the blacklist itself
     * included. With terms and terms_backup present the count is 2 and the suffix is "2"; with
     * only terms it is 1 and the suffix stays empty.
     */
    private void createBlacklistBackup(String blacklistPath)
            throws TmException {

        String blacklistName = FilenameUtils.getName(blacklistPath);

        String backupParentDir = FilePathUtils.provideParentDir(blacklistPath);
        String[] blacklistFiles = new File(backupParentDir).list();

        long count = Arrays.asList(blacklistFiles).stream()
                .filter(fileName -> fileName.startsWith(blacklistName))
                .count();

        String suffix = (count > 1) ? String.valueOf(count) : ""; // $NON-NLS-1$

        FileNameString dirName = new FileNameString(
                (blacklistName + "_" + BLACKLIST_BACKUP_DIR_SUFFIX)); // $NON-NLS-1$

        String uniqueBackupPath = getDirNameCreator()
                .backupCreate(dirName, backupParentDir, suffix).toString();

        getCoresManager().copyCores(blacklistPath, uniqueBackupPath);
    }

    /**
     * Name and target locale come from the connection info. Read-only defaults to false when the
     * repositories provider has no server info for this connection; otherwise the server's flag is
     * kept through the migration.
     */
    private <T extends BlacklistMigratorServiceProvider & BlacklistConnectorProcessorProvider> void fixTmFatalVersionException(
            T serviceProvider, ConnectionInfo connectionInfo,
            ProcessMonitor monitor, String userAgent,
            BlacklistRepositoriesProvider repositoriesProvider)
    		throws TmException {
    	
        String blacklistPath = ((LocalSolrBlacklistConnectionInfo) connectionInfo).getPath();
        String blacklistName = connectionInfo.getName();
        Locale targetLocale = connectionInfo.getTarget();

        boolean readonly = false;

        ServerInfo serverInfo = repositoriesProvider
                .getServerInfo(connectionInfo);
        if (serverInfo != null) {
            readonly = serverInfo.isReadOnly();
        }

        serviceProvider.getBlacklistMigratorService().migrateBlacklist(
                ((BlacklistConnectorProcessorProvider) serviceProvider)
                        .getBlacklistConnectorProcessor(), blacklistPath,
                blacklistName, monitor, targetLocale, userAgent, readonly,
                false);
    }

    /**
     * The backup is taken before the upgrade, so it holds the pre-upgrade cores. The backup uses
     * the raw path, while the manager receives the path corrected for the local scheme.
     */
    private void fixTmUnsupportedRepositoryVersionException(
            ConnectionInfo connectionInfo, ProcessMonitor monitor,
            boolean createBackup)
    		throws TmException {

        String blacklistPath = ((LocalSolrBlacklistConnectionInfo) connectionInfo).getPath();       	
               
		if (createBackup) {
			monitor.message(Messages.getString("BlacklistExceptionFixer.2")); // $NON-NLS-1$
			createBlacklistBackup(blacklistPath);
		}

		monitor.message(Messages.getString("BlacklistExceptionFixer.0")); // $NON-NLS-1$
      
        LocalSolrRepositoryManager manager = new SolrConnectorProvider()
                .createLocalRepositoryManager();
        
        String correctedBlacklistPath = BlacklistUrlHelper.correct(
                blacklistPath,
                "local"); // $NON-NLS-1$

        manager.updateRepositoryToLatestVersion(correctedBlacklistPath, null);
       
        monitor.message(Messages.getString("BlacklistExceptionFixer.1")); // $NON-NLS-1$        
    }

    private CoresRepositoryManager getCoresManager() {
        return _coresManager;
    }

    private DirNameCreator getDirNameCreator() {
        return _dirNameCreator;
    }

	/**
	 * Lets the repair methods call monitor.message without null checks.
	 */
	private ProcessMonitor prepareMonitor(ProcessMonitor monitor) {
		return monitor == null ? new DummyProcessMonitor() : monitor;
	}
}
