// Stand-in for the maker's tm3 frequents library: the HTML report of a frequent-segment extraction:
// the options, what was extracted from each file and the files written.
package org.brarimex.tm3.frequents.report.extraction;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringEscapeUtils;
import org.brarimex.tm3.analyzer.AnalyzerConfiguration;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.frequents.report.ReportInfo;
import org.brarimex.tm3.frequents.report.UniqueFileInfo;

public class FrequentsExtractionReportHtmlPage {

    private String _configFilename;
    private ReportInfo _reportInfo;
    private AnalyzerConfiguration _config;
    private String _pathToReportFile;

    public void setConfigFilename(String configFilename) {
        _configFilename = configFilename;
    }

    public void setReportInfo(ReportInfo reportInfo) {
        _reportInfo = reportInfo;
    }

    public void setConfig(AnalyzerConfiguration config) {
        _config = config;
    }

    public void setPathToReportFile(String pathToReportFile) {
        _pathToReportFile = pathToReportFile;
    }

    public void build() throws TmException, IOException {
        if (_pathToReportFile == null || _reportInfo == null) {
            throw new TmException("The report file and its content must be given.");
        }
        // The report is an HTML page: the path is given without its extension.
        File file = new File(_pathToReportFile + ".html");
        if (file.getAbsoluteFile().getParentFile() != null) {
            file.getAbsoluteFile().getParentFile().mkdirs();
        }
        try (PrintWriter out = new PrintWriter(file, StandardCharsets.UTF_8.name())) {
            out.println("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>Frequent segments</title></head><body>");
            out.println("<h1>Frequent segments</h1>");
            if (_config != null) {
                out.println("<p>" + _config.getSourceLocale() + " &gt; " + _config.getTargetLocale() + ", at least "
                        + _config.getConfiguration().getInt("frequents.extractor.threshold", 2) + " occurrences</p>");
            }
            ExtractionConfigurationOptions options = _reportInfo.getConfigurationOptions();
            if (options != null) {
                out.println("<table border=\"1\"><tr><th>Output base name</th><td>" + html(options.getOutputFileBasename())
                        + "</td></tr><tr><th>One output per input</th><td>" + options.isOneOutputPerInput()
                        + "</td></tr><tr><th>Segments per output</th><td>" + html(options.getMaxSegmentsPerOutput())
                        + "</td></tr><tr><th>Sorted alphabetically</th><td>" + options.isSortAlphabetically()
                        + "</td></tr>" + (_configFilename == null ? "" : "<tr><th>Configuration</th><td>"
                                + html(_configFilename) + "</td></tr>") + "</table>");
            }
            out.println("<h2>Input files</h2><table border=\"1\"><tr><th>File</th><th>Extracted</th><th>Not extracted</th></tr>");
            for (ExtractionFileInfo info : _reportInfo.getFileInfos()) {
                out.println("<tr><td>" + html(info.getFileName()) + "</td><td>" + info.getExtractedSegments() + "</td><td>"
                        + info.getNotExtractedSegments() + "</td></tr>");
            }
            out.println("</table><h2>Output files</h2><table border=\"1\"><tr><th>File</th><th>Segments</th></tr>");
            for (UniqueFileInfo info : _reportInfo.getUniqueFilesInfo()) {
                out.println("<tr><td>" + html(info.getFileName()) + "</td><td>" + info.getSegmentNumber() + "</td></tr>");
            }
            out.println("</table></body></html>");
        }
    }

    private static String html(String text) {
        return text == null ? "" : StringEscapeUtils.escapeHtml4(text);
    }
}
