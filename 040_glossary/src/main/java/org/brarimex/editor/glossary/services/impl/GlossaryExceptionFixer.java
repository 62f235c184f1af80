/*
 * Repairs a glossary whose repository failed to open because of its version. An unsupported
 * repository version is handled in place: the local repository is optionally copied to a backup
 * directory beside it and then updated to the latest version, with progress messages sent to the
 * monitor. A fatal version error is handled only by the overload that takes a service provider,
 * which hands the glossary's path, name, locales and user agent to the migrator service. Both
 * overloads return true once a repair has run without throwing, and false for any other exception
 * type.
 */
package org.brarimex.editor.glossary.services.impl;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.commons.process.DummyProcessMonitor;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.commons.utils.FilePathUtils;
import org.brarimex.editor.glossary.services.GlossaryConnectorProcessorProvider;
import org.brarimex.editor.glossary.services.GlossaryMigratorServiceProvider;
import org.brarimex.editor.glossary.services.GlossaryUrlHelper;
import org.brarimex.editor.name.creator.DirNameCreator;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.TmFatalVersionException;
import org.brarimex.tm3.api.TmUnsupportedRepositoryVersionException;
import org.brarimex.tm3.solr.CoresRepositoryManager;
import org.brarimex.tm3.solr.LocalSolrRepositoryManager;
import org.brarimex.tm3.solr.SolrConnectorProvider;
import org.brarimex.tm3.solr.glossary.info.LocalSolrGlossaryConnectionInfo;

public class GlossaryExceptionFixer {

  /**
   * Backup directory names are built from the glossary name, an underscore and this suffix, so a
   * glossary named terms passes terms_backup to the name creator.
   */
  private static final String GLOSSARY_BACKUP_DIR_SUFFIX = "backup";

  /**
   * Each fixer owns its own cores manager and name creator; both are used only when a backup is
   * made.
   */
  private final CoresRepositoryManager _coresManager = new CoresRepositoryManager();

  private final DirNameCreator _dirNameCreator = new DirNameCreator();

  /**
   * T must supply both the migrator service and the connector processor, since migration needs
   * both. Success is signalled by the return value, while a failure during a repair surfaces as
   * TmException.
   */
  public <T extends GlossaryMigratorServiceProvider & GlossaryConnectorProcessorProvider> boolean fixSingleException(T serviceProvider,
                                                                                                                     TmException tmException,
                                                                                                                     ConnectionInfo connectionInfo,
                                                                                                                     ProcessMonitor monitor,
                                                                                                                     boolean createBackupIfReindexing)
                                                                                                                                                       throws TmException {
    ProcessMonitor processMonitor = prepareMonitor(monitor);
    boolean fixed = true;
    if (tmException instanceof TmUnsupportedRepositoryVersionException) {
      fixTmUnsupportedRepositoryVersionException(connectionInfo, processMonitor, createBackupIfReindexing);
    } else if (tmException instanceof TmFatalVersionException) {
      // This passes processMonitor, not the raw monitor, so the migrator never receives null.
      fixTmFatalVersionException(serviceProvider, connectionInfo, processMonitor);
    } else {
      fixed = false;
    }
    return fixed;
  }

  /**
   * Variant without a service provider: it can repair only an unsupported repository version, so a
   * fatal version error returns false here.
   */
  public boolean fixSingleException(TmException tmException,
                                    ConnectionInfo connectionInfo,
                                    ProcessMonitor monitor,
                                    boolean createBackupIfReindexing)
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

  private void createGlossaryBackup(String glossaryPath) throws TmException {
    // The glossary name is the last path segment, and its parent directory is handed to the name
    // creator as the backup location.
    String glossaryName = FilenameUtils.getName(glossaryPath);
    String backupParentDir = FilePathUtils.provideParentDir(glossaryPath);
    // Counts entries in the parent whose names start with the glossary name, which includes the
    // glossary itself and earlier backups. With terms alone the count is 1 and the suffix stays
    // empty. With terms and terms_backup the count is 2, so "2" becomes the suffix.
    long count = Arrays.asList(new File(backupParentDir).list()).stream()
                                                                .filter(fileName -> fileName.startsWith(glossaryName))
                                                                .count();
    String suffix = count > 1 ? String.valueOf(count) : "";
    FileNameString backupDir = new FileNameString(glossaryName + "_" + GLOSSARY_BACKUP_DIR_SUFFIX);
    String uniqueBackupPath = getDirNameCreator().backupCreate(backupDir, backupParentDir, suffix).toString();
    // Copies the repository cores from the glossary path into the path returned by the name
    // creator.
    getCoresManager().copyCores(glossaryPath, uniqueBackupPath);
  }

  private <T extends GlossaryMigratorServiceProvider & GlossaryConnectorProcessorProvider> void fixTmFatalVersionException(T serviceProvider,
                                                                                                                           ConnectionInfo connectionInfo,
                                                                                                                           ProcessMonitor monitor)
                                                                                                                                                  throws TmException {
    // The connection info must be local Solr info; any other type fails this cast.
    String glossaryPath = ((LocalSolrGlossaryConnectionInfo) connectionInfo).getPath();
    String glossaryName = connectionInfo.getName();
    Locale targetLocale = connectionInfo.getTarget();
    Locale sourceLocale = connectionInfo.getSource();
    // Migration is delegated entirely, with no backup made here.
    serviceProvider.getGlossaryMigratorService()
                   .migrateGlossaries(serviceProvider.getGlossaryConnectorProcessor(),
                                      glossaryPath,
                                      glossaryName,
                                      monitor,
                                      sourceLocale,
                                      targetLocale,
                                      connectionInfo.getUserAgent());
  }

  private void fixTmUnsupportedRepositoryVersionException(ConnectionInfo connectionInfo,
                                                                 ProcessMonitor monitor,
                                                                 boolean createBackup)
                                                                                      throws TmException {
    String glossaryPath = ((LocalSolrGlossaryConnectionInfo) connectionInfo).getPath();
    // The backup runs before the update so the copy holds the repository as it was.
    if (createBackup) {
      monitor.message(Messages.getString("GlossaryExceptionFixer.2")); //$NON-NLS-1$
      createGlossaryBackup(glossaryPath);
    }
    monitor.message(Messages.getString("GlossaryExceptionFixer.0")); //$NON-NLS-1$
    LocalSolrRepositoryManager manager = new SolrConnectorProvider().createLocalRepositoryManager();
    // The update takes a URL built from the path and the local scheme rather than the raw path.
    String url = GlossaryUrlHelper.correct(glossaryPath, "local");
    manager.updateRepositoryToLatestVersion(url, null);
    monitor.message(Messages.getString("GlossaryExceptionFixer.1")); //$NON-NLS-1$
  }

  private CoresRepositoryManager getCoresManager() {
    return _coresManager;
  }

  private DirNameCreator getDirNameCreator() {
    return _dirNameCreator;
  }

  /**
   * Callers may pass null; a no-op monitor lets the repair code call message unconditionally.
   */
  private ProcessMonitor prepareMonitor(ProcessMonitor monitor) {
    return monitor == null ? new DummyProcessMonitor() : monitor;
  }

}
