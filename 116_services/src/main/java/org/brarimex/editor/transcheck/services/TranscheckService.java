/*
 * Service contract for translation checks, obtained through TranscheckServiceProvider. It builds a
 * report writer for a source and target locale. It checks whole files from a
 * TranscheckFilesServiceConfiguration, returning an int, or one segment from a
 * TranscheckSegmentServiceConfiguration, returning its SegmentError list. It also converts a
 * configuration item into a TransCheckConfig and tests whether a test is enabled, given its
 * properties class.
 */
package org.brarimex.editor.transcheck.services;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.concentric.services.exception.CombinedReportOrchestratorException;
import org.brarimex.editor.concentric.services.exception.ConcentricApiException;
import org.brarimex.editor.concentric.services.exception.JobExecutionException;
import org.brarimex.editor.transcheck.services.config.TranscheckConfiguration;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;
import org.brarimex.editor.transcheck.services.item.TranscheckConfigurationItem;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.transcheck.SegmentError;
import org.brarimex.tm3.transcheck.TransCheckConfig;
import org.brarimex.tm3.transcheck.reports.TransCheckReportWriter;

public interface TranscheckService {

    TransCheckReportWriter createReportWriter(String reportFilePath, String reportName, Locale sourceLocale,
            Locale targetLocale);

    boolean isNextGenReportEnabled();

    int checkFiles(TranscheckFilesServiceConfiguration config);

    List<SegmentError> checkSegment(TranscheckSegmentServiceConfiguration config);

    TransCheckConfig convertTranscheckConfiguration(TranscheckConfigurationItem transcheckConfiguraiont);

    <T extends TranscheckTestProperties> boolean isTranscheckTestEnabled(TranscheckConfiguration transcheckConfiguration,
            Class<T> clazz);

    /**
     * Returns a String and declares ConcentricApiException. generateCombinedReportFromNxgReportId
     * takes a report id String and the cycle report file, and declares three checked exceptions
     * that callers must handle.
     */
    String runNextGenTranscheck(List<File> files, List<String> terminologyUrls, int configId, ProcessMonitor monitor)
            throws ConcentricApiException;

    File generateCombinedReportFromNxgReportId(String nxgReportId, File cycleReportFile, ProcessMonitor monitor)
            throws CombinedReportOrchestratorException, JobExecutionException, TimeoutException;
}
