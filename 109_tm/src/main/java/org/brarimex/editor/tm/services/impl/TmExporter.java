/*
 * Exports TM segments to a file through a TmConnectorProcessor, with TMX as the only format
 * accepted. export runs the whole cycle: it checks the arguments, connects under a 20.0
 * sub-monitor, exports all segments and disconnects in finally. In export a non-fatal TmException
 * is logged and returned inside the result, while a TmFatalVersionException is rethrown.
 * exportConnectedConnector expects the caller to have connected already, exports the segments
 * matching the given query, and neither connects nor disconnects. Both methods append the
 * lowercased export type as the file extension and recreate the target file, and the writer is
 * closed after every export.
 */
package org.brarimex.editor.tm.services.impl;

import java.io.IOException;

import org.brarimex.editor.commons.process.DummyProcessMonitor;
import org.brarimex.editor.commons.process.MonitoredProcessStatusListener;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.FileUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.tm.services.ETmExportType;
import org.brarimex.editor.tm.services.TmConnector;
import org.brarimex.editor.tm.services.TmConnectorProcessor;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.tm.services.importexport.TmExportImportProcessResult;
import org.brarimex.tm3.api.BatchProcessResult;
import org.brarimex.tm3.api.ITmExporter;
import org.brarimex.tm3.api.ITmWriter;
import org.brarimex.tm3.api.TmConcordanceQuery;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.TmFatalVersionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TmExporter {

    private final static String EXPORTING_TM_MONITOR_VIEWABLE = Messages.getString("TmExporter.1"); //$NON-NLS-1$

    private final static Logger LOG = LoggerFactory.getLogger(TmExporter.class);

    private final static String PREPARING_TM_MONITOR_VIEWABLE = Messages.getString("TmExporter.0"); //$NON-NLS-1$

    public TmExportImportProcessResult export(TmConnectorProcessor connectorProcessor,
            TmConnector connector,
            String exportPath,
            ETmExportType tmExportType,
            ProcessMonitor processMonitor) throws TmFatalVersionException {
        // Validation throws the unchecked TmServiceException before any monitor work or
        // connection.
        checkExportParameters(connectorProcessor,
                              connector,
                              exportPath,
                              tmExportType);

        ProcessMonitor monitor = processMonitor == null ? new DummyProcessMonitor()
                : processMonitor;
        // The connection phase gets a 20.0 sub-monitor; the export phase later takes whatever
        // getRemainingPercentage reports.
        ProcessMonitor connectMonitor = monitor.getSubMonitor(20.0);
        connectMonitor.started(PREPARING_TM_MONITOR_VIEWABLE);
        // The extension comes from the export type's value lowercased, e.g. a value of "TMX"
        // appends "tmx".
        exportPath = FileUtils.appendExtension(exportPath,
                                               tmExportType.getValue()
                                                           .toLowerCase());
        TmExportImportProcessResult eiResult = new TmExportImportProcessResult();
        try {
            // connect may repair the repository through the fixer before it returns.
            connectorProcessor.connect(connector, connectMonitor);
            connectMonitor.finished();

            ProcessMonitor exportMonitor = monitor.getSubMonitor(monitor.getRemainingPercentage());
            exportMonitor.started(EXPORTING_TM_MONITOR_VIEWABLE);
            ITmExporter exporter = connectorProcessor.getExporter(connector);
            ITmWriter writer = createWriter(tmExportType,
                                            exportPath,
                                            connectorProcessor,
                                            connector);

            // Thrown as TmException so the catch below records it in the result, unlike
            // exportConnectedConnector, which throws TmServiceException.
            if (exporter == null || writer == null) {
                throw new TmException("Null tmExporter or tmWriter");
            }

            // A null query exports all segments, as exportTm shows.
            TmConcordanceQuery query = null;
            BatchProcessResult batchProcessResult = exportTm(writer,
                                                             exporter,
                                                             query,
                                                             exportMonitor);
            // Transfers the batch outcome into the result that is returned.
            eiResult.extractDataFromBatchProcessResult(batchProcessResult);
        } catch (TmFatalVersionException e) {
            // Rethrown to the caller, with the finally block still disconnecting.
            throw e;
        } catch (TmException e) {
            LOG.error(e.getMessage(), e);
            // Other TmExceptions are stored in the result and returned; a TmServiceException is
            // not caught here and propagates after the disconnect.
            eiResult.setError(e);
            return eiResult;
        } finally {
            // Runs on every path, including when connect itself failed.
            connectorProcessor.disconnect(connector);
        }
        return eiResult;
    }

    /**
     * No sub-monitors are made; the given monitor is passed to the export directly, and the
     * connection stays open for the caller.
     */
    public BatchProcessResult exportConnectedConnector(TmConnectorProcessor connectorProcessor,
            TmConnector connector,
            TmConcordanceQuery tmConcordanceQuery,
            String exportPath,
            ETmExportType tmExportType,
            ProcessMonitor processMonitor) {

        checkExportParameters(connectorProcessor,
                              connector,
                              exportPath,
                              tmExportType);

        ProcessMonitor monitor = processMonitor == null ? new DummyProcessMonitor()
                : processMonitor;

        exportPath = FileUtils.appendExtension(exportPath,
                                               tmExportType.getValue()
                                                           .toLowerCase());

        ITmExporter exporter = connectorProcessor.getExporter(connector);
        ITmWriter writer = createWriter(tmExportType,
                                        exportPath,
                                        connectorProcessor,
                                        connector);

        if (exporter == null || writer == null) {
            // Unlike export, a null exporter or writer is thrown straight to the caller.
            throw new TmServiceException("Null tmExporter or tmWriter");
        }

        return exportTm(writer, exporter, tmConcordanceQuery, monitor);
    }

    private void checkExportParameters(TmConnectorProcessor connectorProcessor,
            TmConnector connector,
            String exportPath,
            ETmExportType tmExportType) throws TmServiceException {
        // The checks run in order, so the first failure decides the message; StringUtils.isEmpty
        // rejects an empty path.
        if (connectorProcessor == null) {
            throw new TmServiceException("Null connectorProcessor");
        }
        if (connector == null) {
            throw new TmServiceException("Null tm connector");
        }
        if (tmExportType == null) {
            throw new TmServiceException("Invalid export option.");
        }
        if (StringUtils.isEmpty(exportPath)) {
            throw new TmServiceException("Invalid path");
        }
    }

    private ITmWriter createWriter(ETmExportType tmExportType,
            String exportPath,
            TmConnectorProcessor connectorProcessor,
            TmConnector tmConnector) {
        try {
            // The file is recreated before the type is checked, so a non-TMX type still leaves a
            // recreated file behind; an IOException is logged and wrapped in TmServiceException.
            FileUtils.recreateFile(exportPath);
            if (tmExportType == ETmExportType.TMX) {
                return connectorProcessor.createTmxExporterWriter(tmConnector,
                                                                  exportPath);
            } else {
                throw new TmServiceException("Cannot export segments. Missing export type.");
            }
        } catch (IOException e) {
            LOG.error(e.getMessage(), e);
            throw new TmServiceException(e);
        }
    }

    private BatchProcessResult exportTm(ITmWriter writer,
            ITmExporter exporter,
            TmConcordanceQuery concordanceQuery,
            ProcessMonitor processMonitor) {
        BatchProcessResult batchProcessResult;
        try {
            // The start time is used only for the trace log below.
            long start = System.nanoTime();
            if (concordanceQuery == null) {
                // export all TUs in TM
                batchProcessResult = exporter.exportSegments(writer,
                                                             new MonitoredProcessStatusListener(processMonitor));
            } else {
                // export all TUs matching the query conditions
                batchProcessResult = exporter.exportSegments(writer,
                                                             concordanceQuery,
                                                             new MonitoredProcessStatusListener(processMonitor));
            }
            if (LOG.isTraceEnabled()) {
                // Nanoseconds are divided by 1,000,000 to give milliseconds, e.g. 250,000,000 ns
                // logs "250ms".
                LOG.trace(String.format("Exported %d TUs in %dms",
                                        batchProcessResult.getProcessedItems(),
                                        (System.nanoTime() - start) / 1000000));
            }
        } finally {
            // The writer is closed in finally, so it is released even if the export throws.
            if (writer != null) {
                writer.close();
            }
        }
        return batchProcessResult;
    }
}
