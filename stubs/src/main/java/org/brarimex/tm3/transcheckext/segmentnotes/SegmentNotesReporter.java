// Stand-in for the maker's tm3 transcheck extensions library: writes an HTML report of the segments
// that have notes, file by file: the segment, its source and target, and each note with its author
// and date.
package org.brarimex.tm3.transcheckext.segmentnotes;

import java.io.File;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.model.XliffDocument.XliffParagraphIterator;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffSegmentNote;

public class SegmentNotesReporter {

    public SegmentNotesStatistics createReport(List<XliffDocument> documents, String outputFile) {
        SegmentNotesStatistics statistics = new SegmentNotesStatistics();
        try {
            File file = new File(outputFile);
            if (file.getAbsoluteFile().getParentFile() != null) {
                file.getAbsoluteFile().getParentFile().mkdirs();
            }
            try (PrintWriter out = new PrintWriter(file, StandardCharsets.UTF_8.name())) {
                out.println("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>Segment notes</title></head><body>");
                for (XliffDocument document : documents) {
                    SegmentNotesStatistics.SegmentNotesStats stats = new SegmentNotesStatistics.SegmentNotesStats(
                            document.getSourceXliffAbsolutePath());
                    statistics.getFileStats().add(stats);
                    try {
                        writeDocument(out, document, stats);
                    } catch (RuntimeException e) {
                        stats.setException(e);
                    }
                }
                out.println("</body></html>");
            }
        } catch (Exception e) {
            statistics.setException(e);
        }
        return statistics;
    }

    private static void writeDocument(PrintWriter out, XliffDocument document,
            SegmentNotesStatistics.SegmentNotesStats stats) {
        out.println("<h2>" + html(new File(document.getSourceXliffAbsolutePath()).getName()) + "</h2>");
        out.println("<table border=\"1\"><tr><th>#</th><th>Source</th><th>Target</th><th>Notes</th></tr>");
        int number = 0;
        XliffParagraphIterator paragraphs = document.getParagraphIterator();
        while (paragraphs.hasNext()) {
            XliffParagraph paragraph = paragraphs.next();
            for (XliffSegment segment : paragraph.getSegmentsIterator()) {
                number++;
                List<XliffSegmentNote> notes = segment.getSegmentNotes();
                stats.addSegment(!notes.isEmpty());
                if (notes.isEmpty()) {
                    continue;
                }
                StringBuilder noteCell = new StringBuilder();
                for (XliffSegmentNote note : notes) {
                    noteCell.append("<p>").append(html(note.getNote())).append(" <i>").append(html(note.getFrom()))
                            .append(note.getTimestamp() == null ? "" : ", " + note.getTimestamp()).append("</i></p>");
                }
                out.println("<tr><td>" + number + "</td><td>" + html(segment.getSource().extractTextOnly()) + "</td><td>"
                        + (segment.getTarget() == null ? "" : html(segment.getTarget().extractTextOnly())) + "</td><td>"
                        + noteCell + "</td></tr>");
            }
        }
        out.println("</table>");
    }

    private static String html(String text) {
        return text == null ? "" : StringEscapeUtils.escapeHtml4(text);
    }
}
