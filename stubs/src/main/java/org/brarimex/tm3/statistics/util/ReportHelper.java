// Stand-in for the maker's tm3 statistics library: fills a JasperReports design (.jrxml) with the
// document statistics (one row each) and the parameters, and exports it as PDF, HTML, CSV or XLS.
package org.brarimex.tm3.statistics.util;

import java.io.File;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleOutputStreamExporterOutput;
import net.sf.jasperreports.export.SimpleWriterExporterOutput;

import org.brarimex.tm3.statistics.DocumentStatistics;

public final class ReportHelper {

    private ReportHelper() {
    }

    /** The type is "pdf", "htm", "csv" or "xls"; any other throws IllegalArgumentException. */
    public static void createReport(File design, Map<String, Object> parameters, List<DocumentStatistics> statistics,
            String type, File output, String outputDirectory) {
        try {
            JasperReport report = JasperCompileManager.compileReport(design.getAbsolutePath());
            JasperPrint print = JasperFillManager.fillReport(report, parameters, new JRBeanCollectionDataSource(statistics));
            if (outputDirectory != null) {
                new File(outputDirectory).mkdirs();
            }
            switch (type) {
            case "pdf":
                JasperExportManager.exportReportToPdfFile(print, output.getAbsolutePath());
                break;
            case "htm":
                JasperExportManager.exportReportToHtmlFile(print, output.getAbsolutePath());
                break;
            case "csv":
                JRCsvExporter exporter = new JRCsvExporter();
                exporter.setExporterInput(new SimpleExporterInput(print));
                exporter.setExporterOutput(new SimpleWriterExporterOutput(output));
                exporter.exportReport();
                break;
            case "xls":
                JRXlsExporter xlsExporter = new JRXlsExporter();
                xlsExporter.setExporterInput(new SimpleExporterInput(print));
                xlsExporter.setExporterOutput(new SimpleOutputStreamExporterOutput(output));
                xlsExporter.exportReport();
                break;
            default:
                throw new IllegalArgumentException("Reports of type " + type + " cannot be written here.");
            }
        } catch (JRException e) {
            throw new IllegalStateException("The report could not be made: " + e.getMessage(), e);
        }
    }
}
