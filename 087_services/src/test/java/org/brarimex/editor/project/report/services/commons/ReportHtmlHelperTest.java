/*
 * Tests how ReportHtmlHelper prepares report HTML: image sources in one report are rewritten to go
 * through a download command, and several reports become a list of maps, with an error page for a
 * file that cannot be read.
 */
package org.brarimex.editor.project.report.services.commons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReportHtmlHelperTest {

    @TempDir
    Path _dir;

    @Test
    void reportImagesAreServedThroughTheDownloadCommand() throws Exception {
        Path report = _dir.resolve("report.html");
        Files.write(report, "<html><img src=\"chart.png\"></html>".getBytes(StandardCharsets.UTF_8));

        String html = (String) ReportHtmlHelper.prepareReportHtml(report.toString()).get("reportContent");

        // The expected folder uses forward slashes and ends with one, so on Windows its
        // backslashes are swapped before comparing.
        String folder = report.getParent().toString().replace('\\', '/') + "/";
        assertTrue(html.contains("download?commandId=getImage&path=" + folder + "chart.png\""), html);
    }

    @Test
    void missingReportGivesAnErrorPageAndSeveralReportsGiveAList() {
        String missing = new File(_dir.toFile(), "none.html").getPath();
        Map<String, String> reports = new LinkedHashMap<>();
        reports.put("A", missing);
        reports.put("B", missing);

        List<?> list = (List<?>) ReportHtmlHelper.prepareReportsHtml(reports).get("reportContent");

        // Both keys point at the same missing file, and each still gets an entry whose content is
        // an error page naming that path.
        assertEquals(2, list.size());
        String content = (String) ((Map<?, ?>) list.get(0)).get("content");
        assertTrue(content.contains("<h1>Error</h1>") && content.contains(missing), content);
    }
}
