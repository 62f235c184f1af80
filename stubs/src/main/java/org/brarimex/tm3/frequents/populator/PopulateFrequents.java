// Stand-in for the maker's tm3 frequents library: puts the translations of the translated frequent
// segments (the "uniques" files) into the empty targets of the original files with the same source,
// and writes an HTML report of what was and was not filled. With a folder name, the filled files are
// written to that folder beside each original instead of over it.
package org.brarimex.tm3.frequents.populator;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder.TranslatableContent;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.model.XliffDocument.XliffParagraphIterator;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffTargetStateEnum;
import org.brarimex.tm3.leveragesupport.util.ContentUtils;

public class PopulateFrequents {

    private final Locale _source;
    private final Locale _target;
    private final List<String> _uniqueFiles;
    private final List<String> _originalFiles;
    private final String _populateDirName;
    private BaseConfiguration _configuration = new BaseConfiguration();

    public PopulateFrequents(Locale source, Locale target, List<String> uniqueFiles, List<String> originalFiles,
            String populateDirName) {
        _source = source;
        _target = target;
        _uniqueFiles = uniqueFiles;
        _originalFiles = originalFiles;
        _populateDirName = populateDirName;
    }

    public void setConfiguration(BaseConfiguration configuration) {
        _configuration = configuration;
    }

    /**
     * Fills the originals and writes the report. overwriteTranslations also replaces targets that are
     * not empty.
     */
    public void process(String reportFile, boolean reportOnlyNonPopulated, boolean overwriteTranslations)
            throws IOException {
        Map<String, TranslatableContent> translations = new HashMap<>();
        for (String uniqueFile : _uniqueFiles) {
            forEachSegment(new File(uniqueFile), segment -> {
                if (segment.getTarget() != null && !segment.getTarget().isEmpty()) {
                    translations.put(key(segment), ContentUtils.copy(segment.getTarget()));
                }
                return false;
            }, null);
        }
        StringBuilder rows = new StringBuilder();
        int populatedTotal = 0;
        int notPopulatedTotal = 0;
        for (String originalFile : _originalFiles) {
            File original = new File(originalFile);
            File output = original;
            if (_populateDirName != null && !_populateDirName.isEmpty()) {
                output = new File(new File(original.getAbsoluteFile().getParentFile(), _populateDirName), original.getName());
                FileUtils.copyFile(original, output);
            }
            int[] counts = new int[2];
            StringBuilder fileRows = new StringBuilder();
            forEachSegment(output, segment -> {
                TranslatableContent translation = translations.get(key(segment));
                boolean empty = segment.getTarget() == null || segment.getTarget().isEmpty();
                if (translation != null && !segment.isLocked() && (empty || overwriteTranslations)) {
                    segment.updateTarget(translation);
                    segment.getTarget().updateState(XliffTargetStateEnum.TRANSLATED);
                    counts[0]++;
                    if (!reportOnlyNonPopulated) {
                        row(fileRows, "populated", segment.getSource().extractTextOnly());
                    }
                    return true;
                }
                if (translation == null && empty) {
                    counts[1]++;
                    row(fileRows, "not populated", segment.getSource().extractTextOnly());
                }
                return false;
            }, output);
            populatedTotal += counts[0];
            notPopulatedTotal += counts[1];
            rows.append("<tr><th colspan=\"2\">").append(StringEscapeUtils.escapeHtml4(output.getPath()))
                    .append(" (").append(counts[0]).append(" populated, ").append(counts[1])
                    .append(" not populated)</th></tr>\n").append(fileRows);
        }
        File report = new File(reportFile);
        if (report.getAbsoluteFile().getParentFile() != null) {
            report.getAbsoluteFile().getParentFile().mkdirs();
        }
        try (PrintWriter writer = new PrintWriter(report, StandardCharsets.UTF_8.name())) {
            writer.println("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>Populate uniques</title></head><body>");
            writer.println("<h1>Populate uniques " + _source + " &gt; " + _target + "</h1>");
            writer.println("<p>" + populatedTotal + " segments populated, " + notPopulatedTotal + " not populated.</p>");
            writer.println("<table border=\"1\">" + rows + "</table></body></html>");
        }
    }

    private static void row(StringBuilder rows, String status, String source) {
        rows.append("<tr><td>").append(status).append("</td><td>").append(StringEscapeUtils.escapeHtml4(source))
                .append("</td></tr>\n");
    }

    private static String key(XliffSegment segment) {
        return segment.getSource().getXliffContent().trim().replaceAll("\\s+", " ");
    }

    private interface SegmentVisitor {
        boolean visit(XliffSegment segment);
    }

    /** Visits every segment; saves into the file when a visit changed a segment and a file is given. */
    private static void forEachSegment(File file, SegmentVisitor visitor, File saveTo) {
        XliffDocument document = new XliffDocument(file);
        try {
            document.initialize();
            boolean changed = false;
            XliffParagraphIterator paragraphs = document.getParagraphIterator();
            while (paragraphs.hasNext()) {
                XliffParagraph paragraph = paragraphs.next();
                boolean paragraphChanged = false;
                for (XliffSegment segment : paragraph.getSegmentsIterator()) {
                    paragraphChanged |= visitor.visit(segment);
                }
                if (paragraphChanged) {
                    paragraph.update();
                    changed = true;
                }
            }
            if (changed && saveTo != null) {
                document.save();
            }
        } finally {
            document.dispose();
        }
    }
}
