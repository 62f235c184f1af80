/*
 * Writes the terms of a connected glossary to a TBX or WF file and reports the outcome as a
 * GlossaryExportImportProcessResult. The public exportGlossary connects through the
 * GlossaryConnectorProcessor and builds a format-specific IGlossaryWriter on a freshly recreated
 * file. It then passes that writer to the connector's IGlossaryExporter through the private
 * overload. Progress is split between two sub-monitors: 20 for connecting and the remaining share
 * for writing terms. Once the try block is entered, the connector is disconnected whether the
 * export succeeds, records an error or rethrows.
 */
package org.brarimex.editor.glossary.services.impl;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.brarimex.editor.commons.process.DummyProcessMonitor;
import org.brarimex.editor.commons.process.MonitoredProcessStatusListener;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.FileUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.glossary.services.GlossaryConnector;
import org.brarimex.editor.glossary.services.GlossaryConnectorProcessor;
import org.brarimex.editor.glossary.services.GlossaryExportType;
import org.brarimex.editor.glossary.services.GlossaryServiceException;
import org.brarimex.editor.glossary.services.importexport.GlossaryExportImportProcessResult;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.BatchProcessResult;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.TmFatalVersionException;
import org.brarimex.tm3.api.glossary.IGlossaryExporter;
import org.brarimex.tm3.api.glossary.IGlossaryWriter;
import org.brarimex.tm3.solr.glossary.bilingual.tbx.TbxWriter;
import org.brarimex.tm3.solr.glossary.bilingual.wf.WfExportWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GlossaryExporter {
    /**
     * Logged when deleting an existing export file fails; the export carries on regardless.
     */
    private static final String CREATE_FILE_FAILED = "Create file failed.";

    /**
     * Charset name handed to both the TBX and the WF writer, so every exported file is UTF-8.
     */
    private static final String DEFAULT_EXPORT_ENCODING = StandardCharsets.UTF_8
            .name();

    private static final String DELETE_FILE_FAILED = "Delete file failed.";

    /**
     * Monitor labels are looked up through Messages once, when the class loads.
     */
    private static final String EXPORTING_GLOSSARY_MONITOR_VIEWABLE = Messages
            .getString("GlossaryExporter.1");

    private static final String PREPARING_GLOSSARY_MONITOR_VIEWABLE = Messages
            .getString("GlossaryExporter.0");
    /**
     * Static and non-final, so one logger is shared by all instances.
     */
    protected static Logger LOG = LoggerFactory.getLogger(GlossaryExporter.class);

    public GlossaryExportImportProcessResult exportGlossary(GlossaryConnectorProcessor connectorProcessor,
            GlossaryConnector connector, String exportPath, GlossaryExportType exportType, ProcessMonitor processMonitor)
            throws TmFatalVersionException {

        // Rejects a null processor, connector or type and an empty path before any monitor or file
        // work starts.
        checkExportParameters(connectorProcessor, connector, exportPath, exportType);

        // A missing monitor is replaced by a DummyProcessMonitor, so the code below needs no null
        // checks.
        ProcessMonitor monitor = processMonitor == null ? new DummyProcessMonitor() : processMonitor;

        // The first 20 of the monitor's percentage covers connecting.
        ProcessMonitor subMonitor1 = monitor.getSubMonitor(20);
        subMonitor1.started(PREPARING_GLOSSARY_MONITOR_VIEWABLE);

        // The lower-cased value of the export type is appended as the extension, so the file name
        // follows the chosen format.
        exportPath = FileUtils.appendExtension(exportPath, exportType.getValue().toLowerCase());

        GlossaryExportImportProcessResult eiResult = new GlossaryExportImportProcessResult();

        try {
            // Connecting comes first; the exporter and, for TBX, the server info are read from the
            // processor afterwards.
            connectorProcessor.connect(connector, subMonitor1);
            subMonitor1.finished();

            // Taking the remaining percentage lets the two sub-monitors add up to the whole run.
            ProcessMonitor subMonitor2 = monitor.getSubMonitor(monitor.getRemainingPercentage());
            subMonitor2.started(EXPORTING_GLOSSARY_MONITOR_VIEWABLE);

            IGlossaryExporter exporter = connectorProcessor.getExporter(connector);
            IGlossaryWriter writer = createWriter(connector, exportPath, exportType, connectorProcessor);

            if (exporter == null) {
                throw new GlossaryServiceException("Null glossaryExporter or glossaryWriter");
            }

            // The private overload runs the export and closes the writer.
            BatchProcessResult batchProcessResult = exportGlossary(exporter, writer, subMonitor2);
            eiResult.extractDataFromBatchProcessResult(batchProcessResult);
        } catch (TmFatalVersionException ex) {
            throw ex;
        } catch (TmException e) {
            LOG.error(e.getMessage(), e);

            eiResult.setException(e);
            return eiResult;
        } finally {
            connectorProcessor.disconnect(connector);
        }

        return eiResult;
    }

    private void checkExportParameters(GlossaryConnectorProcessor connectorProcessor, GlossaryConnector connector,
            String exportPath, GlossaryExportType exportType) throws GlossaryServiceException {
        if (connectorProcessor == null) {
            throw new GlossaryServiceException("GlossaryConnectorProcessor is null");
        }

        if (connector == null) {
            throw new GlossaryServiceException("Connector is null");
        }

        if (exportType == null) {
            throw new GlossaryServiceException("Export type is null");
        }

        if (StringUtils.isEmpty(exportPath)) {
            throw new GlossaryServiceException("Export path is null");
        }
    }

    /**
     * Resolves the path to an absolute file. An existing file is deleted and then created again
     * empty; for a new path, the parent directories are created. Delete and create failures are
     * only logged, and the file is returned either way, so a real problem shows up as an
     * IOException from the FileOutputStream that follows.
     */
    private File createExportFile(String exportPath) throws IOException {
        File exportFile = new File(exportPath).getAbsoluteFile();
        if (exportFile.exists()) {
            boolean deleted = FileUtils.deleteFile(exportFile.getAbsolutePath());
            if (!deleted) {
                LOG.error(DELETE_FILE_FAILED);
            }
        } else {
            exportFile.getParentFile().mkdirs();
        }

        boolean created = exportFile.createNewFile();
        if (!created) {
            LOG.error(CREATE_FILE_FAILED);
        }

        return exportFile;
    }

    /**
     * The TBX writer also needs the source locale. Any IOException while opening the file is
     * logged and rethrown wrapped in a GlossaryServiceException.
     */
    private IGlossaryWriter createTbxWriter(Locale sourceLocale, String exportPath) {
        try {
            OutputStream os = new BufferedOutputStream(new FileOutputStream(createExportFile(exportPath)));
            return new TbxWriter(os, DEFAULT_EXPORT_ENCODING, sourceLocale);
        } catch (IOException e) {
            LOG.error(e.getMessage(), e);
            throw new GlossaryServiceException(e);
        }
    }

    /**
     * Same as the TBX case, but the WF writer takes no locale.
     */
    private IGlossaryWriter createWfWriter(String exportPath) {
        try {
            OutputStream os = new BufferedOutputStream(new FileOutputStream(createExportFile(exportPath)));
            return new WfExportWriter(os, DEFAULT_EXPORT_ENCODING);
        } catch (IOException e) {
            LOG.error(e.getMessage(), e);
            throw new GlossaryServiceException(e);
        }
    }

    /**
     * FileUtils.recreateFile runs on the path before either writer opens it. TBX returns directly
     * while WF leaves through break. Any other type raises IllegalArgumentException, and an
     * IOException from recreating the file is logged and wrapped.
     */
    private IGlossaryWriter createWriter(GlossaryConnector connector, String exportPath,
            GlossaryExportType exportType, GlossaryConnectorProcessor connectorProcessor) {
        try {
            FileUtils.recreateFile(exportPath);
            IGlossaryWriter writer;
            switch (exportType) {
            case TBX:
                // The source locale comes from the server info of the glossary connected earlier.
                Locale sourceLocale = connectorProcessor.getServerInfo(connector).getSourceLocale();
                return createTbxWriter(sourceLocale, exportPath);

            case WF:
                writer = createWfWriter(exportPath);
                break;
            default:
                throw new IllegalArgumentException(
                        String.format("%s is iregular export type", exportType.toString()));
            }
            return writer;
        } catch (IOException e) {
            LOG.error(e.getMessage(), e);
            throw new GlossaryServiceException(e);
        }
    }

    /**
     * Times the exporter's run and reports progress through a MonitoredProcessStatusListener
     * wrapped around the sub-monitor.
     */
    private BatchProcessResult exportGlossary(IGlossaryExporter exporter, IGlossaryWriter writer,
            ProcessMonitor processMonitor) {
        try {
            long start = System.nanoTime();

            BatchProcessResult processResult = exporter.exportTerms(writer,
                    new MonitoredProcessStatusListener(processMonitor));

            if (LOG.isDebugEnabled()) {
                // The nanoTime difference is divided by 1,000,000 to get milliseconds; for
                // example, 1,500,000,000 ns logs as 1500ms.
                LOG.debug(String.format("Exported %d terms in %dms", processResult.getProcessedItems(),
                        (System.nanoTime() - start) / 1000000));
            }

            return processResult;
        } finally {
            // The writer is closed whether exportTerms returns or throws.
            if (writer != null) {
                writer.close();
            }
        }
    }
}
