/*
 * Exports a connected blacklist into a WF file and reports the outcome as a
 * BlacklistExportImportProcessResult. The public method checks its arguments and then connects
 * through the first processor under a 20% preparation sub-monitor. It asks the second processor
 * for an exporter and recreates the target file behind a UTF-8 WF writer. The private overload
 * then streams the terms into that writer under the remaining progress. A TmFatalVersionException
 * is rethrown, while any other TmException is logged and stored on the result, and the connection
 * is closed in every case.
 */
package org.brarimex.editor.blacklist.services.impl;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.brarimex.editor.blacklist.services.BlacklistConnector;
import org.brarimex.editor.blacklist.services.BlacklistConnectorProcessor;
import org.brarimex.editor.blacklist.services.BlacklistExportType;
import org.brarimex.editor.blacklist.services.BlacklistServiceException;
import org.brarimex.editor.blacklist.services.importexport.BlacklistExportImportProcessResult;
import org.brarimex.editor.commons.process.DummyProcessMonitor;
import org.brarimex.editor.commons.process.MonitoredProcessStatusListener;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.FileUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.tm3.api.BatchProcessResult;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.TmFatalVersionException;
import org.brarimex.tm3.api.blacklist.IBlacklistExporter;
import org.brarimex.tm3.api.blacklist.IBlacklistWriter;
import org.brarimex.tm3.solr.blacklist.wf.WfExportWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlacklistExporter {

  /**
   * Both file messages are only logged; a failed delete or create does not stop the export.
   */
  private static final String CREATE_FILE_FAILED = "Create file failed."; //$NON-NLS-1$

  private static final String DEFAULT_EXPORT_ENCODING = StandardCharsets.UTF_8.name();

  private static final String DELETE_FILE_FAILED = "Delete file failed."; //$NON-NLS-1$

  private static final String EXPORTING_BLACKLIST_MONITOR_VIEWABLE;

  private static final String PREPARING_BLACKLIST_MONITOR_VIEWABLE;

  protected static Logger LOG = LoggerFactory.getLogger(BlacklistExporter.class);

  static {

    // Localized monitor texts are resolved once, when the class is loaded.
    PREPARING_BLACKLIST_MONITOR_VIEWABLE = Messages.getString("BlacklistExporter.0"); //$NON-NLS-1$
    EXPORTING_BLACKLIST_MONITOR_VIEWABLE = Messages.getString("BlacklistExporter.1"); //$NON-NLS-1$
  }

  /**
   * connectorProcessor drives connect and disconnect, while blacklistConnectorProcessor only
   * supplies the exporter; both are called with the same descriptor.
   */
  public BlacklistExportImportProcessResult exportBlacklist(BlacklistConnectorProcessor connectorProcessor,
      BlacklistConnector descriptor, BlacklistConnectorProcessor blacklistConnectorProcessor, String exportPath,
      BlacklistExportType exportType, ProcessMonitor processMonitor) throws TmFatalVersionException {

    // Runs before the monitor and the connection exist, so a rejected argument needs no
    // disconnect.
    checkExportParameters(descriptor, exportPath, exportType);

    // A null monitor is replaced by a dummy so the later started, finished and getSubMonitor calls
    // need no null checks.
    processMonitor = processMonitor == null ? new DummyProcessMonitor() : processMonitor;
    // Preparation, meaning the connect call, is given 20 percent of the overall progress.
    ProcessMonitor preparationMonitor = processMonitor.getSubMonitor(20D);

    preparationMonitor.started(PREPARING_BLACKLIST_MONITOR_VIEWABLE);

    // The extension is the lowercase form of the export type's value, so a type whose value is WF
    // gives a wf extension.
    exportPath = FileUtils.appendExtension(exportPath, exportType.getValue().toLowerCase());

    BlacklistExportImportProcessResult exportResult = new BlacklistExportImportProcessResult();

    try {
      connectorProcessor.connect(descriptor, preparationMonitor);
      preparationMonitor.finished();

      // The export phase takes whatever share the parent monitor reports as remaining after
      // preparation.
      ProcessMonitor exportMonitor = processMonitor.getSubMonitor(processMonitor.getRemainingPercentage());
      exportMonitor.started(EXPORTING_BLACKLIST_MONITOR_VIEWABLE);

      IBlacklistExporter exporter = blacklistConnectorProcessor.getExporter(descriptor);
      // Creating the writer also recreates the file on disk.
      IBlacklistWriter writer = createWriter(exportPath, exportType);
      if (exporter == null) {
        throw new BlacklistServiceException(Messages.getString("BlacklistExporter.2")); //$NON-NLS-1$
      }
      // The overload closes the writer itself, whether the export succeeds or throws.
      BatchProcessResult batchProcessResult = exportBlacklist(exporter, writer, exportMonitor);

      exportResult.extractDataFromBatchProcessResult(batchProcessResult);
    } catch (TmFatalVersionException ex) {
      // A version mismatch is passed to the caller rather than folded into the result; the finally
      // block still disconnects.
      throw ex;
    } catch (TmException e) {
      // Any other TmException is logged and recorded on the result, which is returned instead of
      // thrown.
      LOG.error(e.getMessage(), e);
      exportResult.setError(e);
      return exportResult;
    } finally {
      // Runs on success, on a recorded error and on the rethrow alike.
      connectorProcessor.disconnect(descriptor);
    }
    return exportResult;
  }

  /**
   * Checks run in the order descriptor, type, path, and only the first failing one is reported; a
   * null or empty path counts as missing.
   */
  private void checkExportParameters(BlacklistConnector descriptor, String exportPath,
      BlacklistExportType exportType) throws BlacklistServiceException {

    if (descriptor == null) {
      throw new BlacklistServiceException(Messages.getString("BlacklistExporter.3")); //$NON-NLS-1$
    } else if (exportType == null) {
      throw new BlacklistServiceException(Messages.getString("BlacklistExporter.4")); //$NON-NLS-1$
    } else if (StringUtils.isEmpty(exportPath)) {
      throw new BlacklistServiceException(Messages.getString("BlacklistExporter.5")); //$NON-NLS-1$
    }
  }

  /**
   * An existing file is deleted, otherwise the parent directories are created, and then an empty
   * file is created. Each failure is only logged, so the File is returned either way and the
   * caller's FileOutputStream truncates or creates it.
   */
  private File createExportFile(String exportPath) throws IOException {
    File exportFile = new File(exportPath).getAbsoluteFile();
    if (exportFile.exists()) {
      boolean deleted = FileUtils.deleteFile(exportFile.getPath());
      if (!deleted) {
        LOG.error(DELETE_FILE_FAILED);
      }
    } else {
      // Parent directories are made only when the file is absent, since an existing file already
      // has them.
      exportFile.getParentFile().mkdirs();
    }
    // createNewFile returns false when the file still exists, for example after a failed delete.
    boolean created = exportFile.createNewFile();
    if (!created) {
      LOG.error(CREATE_FILE_FAILED);
    }
    return exportFile;
  }

  /**
   * The writer wraps a buffered stream on the new file and always writes UTF-8. An IOException is
   * logged and rethrown as BlacklistServiceException.
   */
  private IBlacklistWriter createWfWriter(String exportPath) {
    try {
      OutputStream os = new BufferedOutputStream(new FileOutputStream(createExportFile(exportPath)));
      return new WfExportWriter(os, DEFAULT_EXPORT_ENCODING);
    } catch (IOException e) {
      LOG.error(e.getMessage(), e);
      throw new BlacklistServiceException(e);
    }
  }

  private IBlacklistWriter createWriter(String exportPath, BlacklistExportType exportType) {
    try {

      // The file is recreated before the type is checked, and createExportFile deletes and
      // recreates it once more.
      FileUtils.recreateFile(exportPath);
      if (!BlacklistExportType.WF.equals(exportType)) {
        // WF is the only accepted type. This IllegalArgumentException is not caught here, because
        // only IOException is.
        throw new IllegalArgumentException(String.format("%s is iregular export type", exportType.toString())); //$NON-NLS-1$
      }
      return createWfWriter(exportPath);

    } catch (IOException e) {
      LOG.error(e.getMessage(), e);
      throw new BlacklistServiceException(e);
    }
  }

  /**
   * Times exportTerms with nanoTime and logs the item count at debug level. The finally block
   * closes the writer even when exportTerms throws.
   */
  private BatchProcessResult exportBlacklist(IBlacklistExporter exporter, IBlacklistWriter writer,
      ProcessMonitor processMonitor) {
    try {
      long start = System.nanoTime();
      // The monitor is wrapped in a MonitoredProcessStatusListener and passed to exportTerms.
      BatchProcessResult processResult = exporter.exportTerms(writer,
          new MonitoredProcessStatusListener(processMonitor));
      if (LOG.isDebugEnabled()) {
        // Dividing nanoseconds by 1,000,000 gives milliseconds, so 2,500,000,000 ns is logged as
        // 2500ms.
        LOG.debug(String.format("Exported %d terms in %dms", //$NON-NLS-1$
            processResult.getProcessedItems(), (System.nanoTime() - start) / 1000000));
      }

      return processResult;
    } finally {
      if (writer != null) {
        writer.close();
      }
    }
  }

}
