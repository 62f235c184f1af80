/*
 * Shared base for analyzer services. It holds the injected filter-manager and report services, and
 * builds a group analyzer from components. It turns collected per-document errors into an error
 * report. It also supplies a function that finds an XLIFF reader for each document. The
 * filter-manager field is set and read only through methods synchronized on the instance. Reader
 * lookup falls back to a directly created XLIFF filter when no manager is registered.
 */
package org.brarimex.editor.project.analyzer;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Stream;

import org.brarimex.editor.commons.exception.ExceptionUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.project.analyzer.services.AnalyzerErrorReport;
import org.brarimex.editor.project.analyzer.services.FileReport;
import org.brarimex.editor.project.report.services.ReportService;
import org.brarimex.filters3.filtermanager.FilterManagerService;
import org.brarimex.filters3.filtermanager.FilterManagerServiceOSGi;
import org.brarimex.filters3.filterservice.ContentDetectorInfo;
import org.brarimex.filters3.filterservice.FilterService;
import org.brarimex.filters3.filterservice.xliff.osgi.services.impl.XliffFilterServiceImpl;
import org.brarimex.foundation3.xliff.filters.XliffParagraphReader;
import org.brarimex.tm3.analyzer.AnalysisDocument;
import org.brarimex.tm3.analyzer.AnalyzerComponent;
import org.brarimex.tm3.analyzer.DocumentAnalyzer;
import org.brarimex.tm3.analyzer.DocumentGroupAnalyzer;
import org.brarimex.tm3.analyzer.impl.AnalysisProcessorHolder;
import org.brarimex.tm3.analyzer.impl.DefaultDocumentAnalyzer;
import org.brarimex.tm3.analyzer.impl.DefaultDocumentGroupAnalyzer;

public abstract class AnalyzerCommon {

    private FilterManagerServiceOSGi<FilterService> _filterManagerServiceOSGi;
    private ReportService _reportService;

    private synchronized void setFilterManger(FilterManagerServiceOSGi<FilterService> filterManagerServiceOSGi) {
        _filterManagerServiceOSGi = filterManagerServiceOSGi;
    }

    /** Service registration */

    protected void addFilterManagerServiceOSGi(FilterManagerServiceOSGi<FilterService> serviceRef) {
        setFilterManger(serviceRef);
    }

    protected void addReportService(ReportService serviceRef) {
        setReportService(serviceRef);
    }

    /**
     * Layers the components into a processor holder, then a per-document analyzer over it, then a
     * group analyzer over that.
     */
    protected DocumentGroupAnalyzer createAnalyzer(List<AnalyzerComponent> components) {
        AnalysisProcessorHolder analysysHolder = new AnalysisProcessorHolder();
        analysysHolder.setAnalyzerComponents(components);
        DocumentAnalyzer documentAnalyzer = new DefaultDocumentAnalyzer(analysysHolder);
        return new DefaultDocumentGroupAnalyzer(documentAnalyzer);
    }

    @SafeVarargs
    protected final AnalyzerErrorReport createServiceReport(Map<String, Throwable>... handledErrorsList) {
        AnalyzerErrorReport errorReport = new AnalyzerErrorReport();
        // A null varargs array yields an empty report. Empty maps are skipped, and each entry of
        // the rest becomes one file report named by its map key.
        if (handledErrorsList != null) {
            Stream.of(handledErrorsList).filter(errorsMap -> !errorsMap.isEmpty())
                    .forEach(errorsMap -> errorsMap.entrySet().forEach(errorEntry -> {
                        // The message comes from the cause found by ExceptionUtils.findCause. A
                        // localized default text replaces an empty message.
                        Throwable cause = ExceptionUtils.findCause(errorEntry.getValue());
                        String errorMessage = cause.getLocalizedMessage();
                        if (StringUtils.isEmpty(errorMessage)) {
                            errorMessage = Messages.getString("AnalyzerCommon.0"); //$NON-NLS-1$
                        }
                        errorReport.addErrorFileReport(new FileReport(errorEntry.getKey(), errorMessage));
                    }));
        }

        return errorReport;
    }

    protected synchronized FilterManagerServiceOSGi<FilterService> getFilterManager() {
        return _filterManagerServiceOSGi;
    }

    protected ReportService getReportService() {
        return _reportService;
    }

    protected Function<AnalysisDocument, XliffParagraphReader> provideReaderFinder() {
        // The function reads the current filter manager each time it is applied, not when it is
        // created, so a manager registered or removed later is seen. It returns null when no
        // reader is found.
        return (document) -> {
            XliffParagraphReader reader = null;
            FilterManagerService<FilterService> filterManagerService = getFilterManager();
            if (filterManagerService != null) {
                ContentDetectorInfo<FilterService> detectorInfo = filterManagerService
                        .getContentDetector(document.getFile(), null);
                if (detectorInfo != null) {
                    // The detector is cast to XliffParagraphReader, so a detector of another type
                    // fails with ClassCastException.
                    reader = (XliffParagraphReader) detectorInfo.getContentDetector();
                }
            }
            else {
                // Without a registered manager, a new XLIFF filter is made for each document. It
                // is used as the reader only if it reports support for the file.
                FilterService service = new XliffFilterServiceImpl();
                if (service.supports(document.getFile(), null) != null) {
                    reader = (XliffParagraphReader) service;
                }
            }
            return reader;
        };
    }

    protected void removeFilterManagerServiceOSGi(FilterManagerServiceOSGi<FilterService> serviceRef) {
        // Only the currently held service is cleared; removing a different reference leaves the
        // field as it is.
        if (serviceRef.equals(getFilterManager())) {
            setFilterManger(null);
        }
    }

    protected void removeReportService(ReportService serviceRef) {
        if (serviceRef.equals(getReportService())) {
            setReportService(null);
        }
    }

    protected void setReportService(ReportService reportService) {
        this._reportService = reportService;
    }

}
