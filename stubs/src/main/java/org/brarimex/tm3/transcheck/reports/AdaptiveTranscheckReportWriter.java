// Stand-in for the maker's tm3 transcheck library: writes a transcheck report as an HTML file: a
// summary of the errors per check, then for each file the errors grouped by check, each with its
// segment, source, target (the error's position marked) and cause. Machine translation scores are
// left out when the configuration hides them.
package org.brarimex.tm3.transcheck.reports;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;
import org.brarimex.tm3.api.transcheck.SegmentError;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;

public class AdaptiveTranscheckReportWriter extends TransCheckReportWriter {

    private final String _reportPath;
    private final String _title;
    private final Locale _sourceLocale;
    private final Locale _targetLocale;

    public AdaptiveTranscheckReportWriter(String reportPath, String title, Locale sourceLocale, Locale targetLocale) {
        _reportPath = reportPath;
        _title = title;
        _sourceLocale = sourceLocale;
        _targetLocale = targetLocale;
    }

    @Override
    public void generateReport(TransCheckReportData data) {
        File file = new File(_reportPath);
        if (file.getAbsoluteFile().getParentFile() != null) {
            file.getAbsoluteFile().getParentFile().mkdirs();
        }
        try (PrintWriter out = new PrintWriter(file, StandardCharsets.UTF_8.name())) {
            out.println("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + DiffHtml.escape(_title)
                    + "</title><style>del{background:#fbb}ins{background:#bfb}mark{background:#fd6}</style></head><body>");
            out.println("<h1>" + DiffHtml.escape(_title) + "</h1><p>" + _sourceLocale + " &gt; " + _targetLocale + "</p>");
            if (getApplicationSignature() != null) {
                out.println("<p>" + DiffHtml.escape(getApplicationSignature()) + "</p>");
            }
            Map<ValidationCheckType, Integer> totals = new LinkedHashMap<>();
            for (ValidationCheckType type : data.getConfig().getValidationChecks().keySet()) {
                totals.put(type, 0);
            }
            for (List<SegmentError> errors : data.getErrorsPerFile().values()) {
                for (SegmentError error : errors) {
                    totals.merge(error.getErrorType(), 1, Integer::sum);
                }
            }
            out.println("<h2>Summary</h2><table border=\"1\"><tr><th>Check</th><th>Errors</th></tr>");
            for (Map.Entry<ValidationCheckType, Integer> total : totals.entrySet()) {
                out.println("<tr><td>" + DiffHtml.escape(total.getKey().getDescription()) + "</td><td>" + total.getValue()
                        + "</td></tr>");
            }
            out.println("</table>");
            for (Map.Entry<String, List<SegmentError>> file1 : data.getErrorsPerFile().entrySet()) {
                writeFile(out, file1.getKey(), file1.getValue(), data.getConfig().isHideMachineTranslationScore());
            }
            out.println("</body></html>");
        } catch (IOException e) {
            throw new IllegalStateException("The transcheck report " + _reportPath + " cannot be written.", e);
        }
    }

    private static void writeFile(PrintWriter out, String fileName, List<SegmentError> errors, boolean hideMtScore) {
        out.println("<h2>" + DiffHtml.escape(fileName) + " (" + errors.size() + " errors)</h2>");
        Map<ValidationCheckType, List<SegmentError>> byType = new LinkedHashMap<>();
        for (SegmentError error : errors) {
            byType.computeIfAbsent(error.getErrorType(), key -> new ArrayList<>()).add(error);
        }
        for (Map.Entry<ValidationCheckType, List<SegmentError>> type : byType.entrySet()) {
            out.println("<h3>" + DiffHtml.escape(type.getKey().getDescription()) + "</h3><table border=\"1\">"
                    + "<tr><th>Segment</th><th>Source</th><th>Target</th><th>Score</th><th>Cause</th></tr>");
            for (SegmentError error : type.getValue()) {
                boolean mt = error.getStateQualifier() == XliffTargetStateQualifierEnum.MT_SUGGESTION;
                String score = error.getScore() < 0 || mt && hideMtScore ? "" : error.getScore() + "%";
                out.println("<tr><td>" + DiffHtml.escape(error.getWfpId() != null ? error.getWfpId() : error.getBlockId())
                        + "</td><td>" + DiffHtml.escape(plain(error.getSource())) + "</td><td>"
                        + marked(error.getTarget(), error.getPosition()) + "</td><td>" + score + "</td><td>"
                        + DiffHtml.toHtml(error.getErrorComment()) + "</td></tr>");
            }
            out.println("</table>");
        }
    }

    /** The text of segment content in XLIFF markup (tags left out). */
    private static String plain(String xml) {
        return xml == null ? "" : StringEscapeUtils.unescapeXml(xml.replaceAll("<[^>]*>", ""));
    }

    /** The target with the character at the error's position marked (the position counts text only). */
    private static String marked(String targetXml, int position) {
        String text = plain(targetXml);
        if (position < 0 || position >= text.length()) {
            return DiffHtml.escape(text);
        }
        return DiffHtml.escape(text.substring(0, position)) + "<mark>" + DiffHtml.escape(text.substring(position, position + 1))
                + "</mark>" + DiffHtml.escape(text.substring(position + 1));
    }
}
