/*
 * Writes the notes reports for a list of bilingual documents and returns one result per file with
 * its segment count and the number of segments that have notes. The HTML path recreates a single
 * report file and leaves writing and counting to ReportService, then converts its per-file
 * statistics. The Word path recreates one .doc file per document, feeds each document through
 * ExportNotes via the SegmentProviderImpl adapter, and counts the segments itself. Both paths turn
 * a file-creation or report failure into an ActionServiceException with a viewable message.
 * ReportService is injected through add/remove and read under synchronization.
 */
package org.brarimex.editor.project.actions.files;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.utils.FileUtils;
import org.brarimex.editor.project.report.services.ReportService;
import org.brarimex.editor.project.services.files.ExportNotesService;
import org.brarimex.editor.project.services.files.ExportSpecificSegmentsResult;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.filters3.msoffice.common.SegmentProvider;
import org.brarimex.filters3.msoffice.export.ExportNotes;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.transcheckext.segmentnotes.SegmentNotesStatistics;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportNotesServiceImpl implements ExportNotesService {

    /**
     * Adapts a Bilingment to SegmentProvider by reading it live on every call, without caching.
     * Segment positions range over the whole bilingment's visible segments, while document indexes
     * go into getDocuments().
     */
    private static class SegmentProviderImpl implements SegmentProvider {

        private final Bilingment _bilingment;

        public SegmentProviderImpl(Bilingment bilingment) {
            _bilingment = bilingment;
        }

        @Override
        public String getDocumentName(int documentIndex) {
            return getBilingment().getDocuments().get(documentIndex).getDisplayFilename();
        }

        @Override
        public int getDocumentsCount() {
            return getBilingment().getDocuments().size();
        }

        @Override
        public XliffSegment getSegment(int segmentPosition) {
            return getBilingment().getSegment(segmentPosition);
        }

        @Override
        public int getSegmentCount() {
            return getBilingment().getTotalVisibleSegmentCount();
        }

        @Override
        public String getSegmentId(int segmentPosition) {
            return getBilingment().getSegment(segmentPosition).getId();
        }

        @Override
        public int getSegmentsCount(int documentIndex) {
            return getBilingment().getDocuments().get(documentIndex).getTotalVisibleSegmentCount();
        }

        @Override
        public int getSegmentWithNotesCount() {
            int segmentsWithNotesCount = 0;
            for (int i = 0; i < getSegmentCount(); i++) {
                if (getBilingment().getSegment(i).getSegmentNoteCount() > 0) {
                    segmentsWithNotesCount++;
                }
            }
            return segmentsWithNotesCount;
        }

        @Override
        public Locale getSourceLocale() {
            return getBilingment().getSourceLocale();
        }

        @Override
        public Locale getTargetLocale() {
            return getBilingment().getTargetLocale();
        }

        private Bilingment getBilingment() {
            return _bilingment;
        }

    }

    // Viewable Messages
    private static final String COULD_NOT_CREATE_REPORTS_FOR_ALL_FILES_VIEWEABLE = Messages
            .getString("ExportNotesServiceImpl.0");

    private static final String EXPORT_NOTES_SUFIX = "notes";
    private static final Logger LOG = LoggerFactory.getLogger(ExportNotesServiceImpl.class);

    // Viewable Messages
    private static final String UNABLE_TO_CREATE_REPORT_FILE_VIEWABLE = Messages
            .getString("ExportNotesServiceImpl.1");

    // Protected constants
    protected static final String HTML_REPORT_EXTENSION = "html";
    /**
     * Builds name_language_notes; for example, "Guide" with "de" gives "Guide_de_notes", and
     * provideReportFileLocation then adds the extension through FileUtils.appendExtension.
     */
    protected static final String REPORT_FILENAME_FORMAT = "%s_%s_" + EXPORT_NOTES_SUFIX;
    protected static final String WORD_REPORT_EXTENSION = "doc";

    private ReportService _reportService;

    @Override
    public List<ExportSpecificSegmentsResult> exportNotesAsHTML(String reportLocation, String displayName,
            List<Bilingment> documents, String targetLanguage) {
        List<ExportSpecificSegmentsResult> reportResults = new ArrayList<>();

        String reportFileLocation = provideReportFileLocation(reportLocation, targetLanguage, displayName,
                HTML_REPORT_EXTENSION);

        SegmentNotesStatistics stats = getReportService().createExportSegmentNotesReport(documents,
                reportFileLocation);

        // ReportService reports failure through the statistics object rather than by throwing, so
        // it is checked here; on any exception no results are returned and the error is logged
        // before the viewable exception is raised.
        Throwable t = stats.getException();
        if (t != null) {
            LOG.error(t.getMessage(), t);
            throw new ActionServiceException(COULD_NOT_CREATE_REPORTS_FOR_ALL_FILES_VIEWEABLE, true);
        }

        for (SegmentNotesStatistics.SegmentNotesStats segmentNotesStats : stats.getFileStats()) {
            ExportSpecificSegmentsResult result = new ExportSpecificSegmentsResult(
                    FilenameUtils.getName(segmentNotesStats.getFileName()), segmentNotesStats.getSegmentCount(),
                    segmentNotesStats.getSegmentWithNotesCount());

            reportResults.add(result);
        }

        return reportResults;
    }

    @Override
    public List<ExportSpecificSegmentsResult> exportNotesAsWord(String reportLocation, List<Bilingment> documents,
            String targetLanguage) {
        List<ExportSpecificSegmentsResult> reportResults = new ArrayList<>();

        ExportNotes notes = new ExportNotes();

        for (Bilingment bilingment : documents) {
            String reportFileLocation = provideReportFileLocation(reportLocation, targetLanguage,
                    bilingment.getDisplayFilename(), WORD_REPORT_EXTENSION);

            File file = new File(reportFileLocation);

            SegmentProviderImpl segmentProvider = new SegmentProviderImpl(bilingment);

            notes.export(segmentProvider, file);

            ExportSpecificSegmentsResult result = new ExportSpecificSegmentsResult(bilingment.getDisplayFilename(),
                    segmentProvider.getSegmentCount(), segmentProvider.getSegmentWithNotesCount());

            reportResults.add(result);
        }

        return reportResults;
    }

    private synchronized ReportService getReportService() {
        return _reportService;
    }

    private String provideReportFileLocation(String reportLocationFolder, String targetLanguageDisplayName,
            String reportFileName, String reportExtension) {
        String reportName = String.format(REPORT_FILENAME_FORMAT, reportFileName, targetLanguageDisplayName);

        reportName = FileUtils.appendExtension(reportName, reportExtension);

        File file = new File(reportLocationFolder, reportName);

        return recreateFile(file);
    }

    private String recreateFile(File file) {
        // Returns the absolute path of the recreated file; an IOException is logged and raised
        // again as a viewable ActionServiceException.
        try {
            File recreateFile = FileUtils.recreateFile(file.getAbsolutePath());

            return recreateFile.getAbsolutePath();
        } catch (IOException e) {
            LOG.error(e.getMessage(), e);

            throw new ActionServiceException(UNABLE_TO_CREATE_REPORT_FILE_VIEWABLE, true);
        }
    }

    private synchronized void setReportService(ReportService reportService) {
        _reportService = reportService;
    }

    protected void addReportService(ReportService reportService) {
        setReportService(reportService);
    }

    protected void removeReportService(ReportService reportService) {
        // Clears the service only when it equals the one currently held, so an outdated removal
        // leaves a newer service in place.
        if (reportService.equals(getReportService())) {
            setReportService(null);
        }
    }

}
