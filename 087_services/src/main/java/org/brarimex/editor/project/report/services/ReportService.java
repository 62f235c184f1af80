/*
 * Contract for turning document statistics and bilingments into report files, and for writing
 * statistics to an RPT file and reading them back. Callers pass a target file name and, for
 * analyze and cleanup reports, a ReportFileType for the output format. Failures surface as
 * ReportException, except in the segment notes export, which declares none and returns its own
 * statistics.
 */
package org.brarimex.editor.project.report.services;

import java.io.File;
import java.util.List;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.project.report.services.commons.ReportContentType;
import org.brarimex.editor.project.report.services.commons.ReportFileType;
import org.brarimex.tm3.statistics.DocumentStatistics;
import org.brarimex.tm3.transcheckext.segmentnotes.SegmentNotesStatistics;

public interface ReportService {

    void createAnalyzeReport(List<DocumentStatistics> statistics, String fileName, ReportFileType reportFormat,
            boolean withDetails, boolean isSegmentLevel) throws ReportException;

    void createCleanupReport(List<DocumentStatistics> statistics, String fileName, ReportFileType reportFormat,
            final String delimiter) throws ReportException;

    SegmentNotesStatistics createExportSegmentNotesReport(List<Bilingment> bilingments, String fileName);

    /**
     * Exports statistics to RPT file.
     * @param rptFile RPT file
     * @param statistics List of {@link DocumentStatistics} with details
     */
    void createRptFile(File rptFile, List<DocumentStatistics> statistics) throws ReportException;

    /**
     * Counterpart to createRptFile for loading statistics back; reportType says whether the file
     * holds analyze or cleanup content.
     */
    List<DocumentStatistics> readRptFile(File rptFile, ReportContentType reportType) throws ReportException;
}
