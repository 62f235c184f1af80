/*
 * Loads generated HTML report files from disk and wraps their text in maps under fixed keys for a
 * view to render. Both public entry points go through internalPrepare. It reads the file as UTF-8
 * and uses a small error page instead when the file is missing or unreadable. It then rewrites
 * every src=" so images load through a download servlet, with the report's folder as a path
 * prefix. A single report is returned as a string under reportContent. Several reports become a
 * list of title/content maps under that same key.
 */
package org.brarimex.editor.project.report.services.commons;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportHtmlHelper {

    public static final String TEMP_FOLDER_NAME_FOR_PREVIEW_REPORT_FILE = "previewReportFile";

    private static final String CONTENT = "content";

    private static final String ERROR_REPORT_HTML = "<!DOCTYPE html><html><body><h1>Error</h1><p>errorMessage</p></body></html>";

    private static final String IMAGE_DOWNLOAD_SERVLET = "\\\\download?commandId=getImage&path=";

    private static final Logger LOG = LoggerFactory.getLogger(ReportHtmlHelper.class);

    private static final String REPORT_CONTENT = "reportContent";

    private static final String SRC = "src=\"";

    private static final String TITLE = "title";

    /**
     * Throwing here stops instances from being made even through reflection; all members are
     * static.
     */
    private ReportHtmlHelper() {
        throw new IllegalStateException("Utility class");
    }

    public static Map<String, Object> prepareReportHtml(String reportFilePath) {
        Map<String, Object> map = new HashMap<>();

        String htmlReport = internalPrepare(reportFilePath);
        map.put(REPORT_CONTENT, htmlReport);

        return map;
    }

    public static Map<String, Object> prepareReportsHtml(Map<String, String> reportFilePaths) {
        Map<String, Object> result = new HashMap<>();
        // With exactly one entry its key is dropped and the flat single-report shape is returned.
        // An empty map falls to the else branch and yields an empty list.
        if (reportFilePaths.size() == 1) {
            String reportFilePath = (String) reportFilePaths.values().toArray()[0];
            result = prepareReportHtml(reportFilePath);
        } else {
            List<Object> reportsList = new ArrayList<>();
            // The list follows the HashMap's iteration order, not the order in which callers added
            // the paths.
            for (Map.Entry<String, String> reportFilePathEntry : reportFilePaths.entrySet()) {
                Map<String, Object> singleReportData = new HashMap<>();
                singleReportData.put(TITLE, reportFilePathEntry.getKey());

                String reportFilePath = reportFilePathEntry.getValue();
                singleReportData.put(CONTENT, internalPrepare(reportFilePath));

                reportsList.add(singleReportData);
            }
            result.put(REPORT_CONTENT, reportsList);
        }
        return result;
    }

    private static String internalPrepare(String reportLocation) {
        File reportFile = new File(reportLocation);
        // Both start empty so a successful read leaves errorMessage empty and skips the error page
        // below.
        String reportString = "";
        String errorMessage = "";

        // A missing or unreadable file never throws to the caller; it only changes which message
        // goes into the error page.
        if (reportFile.exists()) {
            try {
                reportString = FileUtils.readFileToString(reportFile, StandardCharsets.UTF_8);
            } catch (IOException e) {
                LOG.error(e.getMessage(), e);
                errorMessage = String.format(Messages.getString("ReportHtmlHelper.0"), reportLocation);
            }
        } else {
            errorMessage = String.format(Messages.getString("ReportHtmlHelper.1"), reportLocation);
        }

        if (StringUtils.isNotEmpty(errorMessage)) {
            if (LOG.isErrorEnabled()) {
                LOG.error(errorMessage);
            }
            // The literal word errorMessage in the template is replaced by the localized text,
            // which already has the report path formatted in.
            reportString = ERROR_REPORT_HTML.replace("errorMessage", errorMessage);
        }

        // Fix images src with Download servlet
        String fullPath = FilenameUtils.getFullPath(reportLocation);
        // Backslashes become slashes, so C:\reports\out.html gives the prefix C:/reports/.
        fullPath = fullPath.replace("\\", "/");
        String replacement = SRC + IMAGE_DOWNLOAD_SERVLET + fullPath;

        String regex = SRC;
        // replaceAll treats backslashes in the replacement specially, so the doubled backslash of
        // IMAGE_DOWNLOAD_SERVLET comes out as one. For example, src="img.png" in
        // C:\reports\out.html becomes src="\download?commandId=getImage&path=C:/reports/img.png".
        reportString = reportString.replaceAll(regex, replacement);

        return reportString;
    }

}
