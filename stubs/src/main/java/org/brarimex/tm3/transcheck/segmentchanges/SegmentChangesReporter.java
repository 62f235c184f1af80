// Stand-in for the maker's tm3 transcheck library: writes an HTML report of how segment targets
// changed: for each segment, the target before the reported changes (the earliest stored revision of
// the phases asked for, or the latest with "only last revision") against the current target, with the
// differences marked. Unchanged segments are shown only when all segments are asked for.
package org.brarimex.tm3.transcheck.segmentchanges;

import java.io.File;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import org.brarimex.foundation3.xliff.model.XliffAltTranslation;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.model.XliffDocument.XliffParagraphIterator;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffReview;
import org.brarimex.foundation3.xliff.model.XliffReviewGrade;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffSegmentNote;
import org.brarimex.foundation3.xliff.model.XliffSegmentNoteType;
import org.brarimex.foundation3.xliff.model.XliffTarget;
import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;
import org.brarimex.tm3.transcheck.reports.DiffHtml;

public class SegmentChangesReporter {

    public SegmentChangesStatistics createReport(SegmentChangesReporterConfiguration configuration, List<FileData> files,
            String reportFileLocation) {
        SegmentChangesStatistics statistics = new SegmentChangesStatistics();
        if (files == null || files.isEmpty()) {
            statistics.setError("No files to report on.");
            return statistics;
        }
        try {
            File report = new File(reportFileLocation);
            if (report.getAbsoluteFile().getParentFile() != null) {
                report.getAbsoluteFile().getParentFile().mkdirs();
            }
            try (PrintWriter out = new PrintWriter(report, StandardCharsets.UTF_8.name())) {
                out.println("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>Segment changes</title>"
                        + "<style>del{background:#fbb}ins{background:#bfb}</style></head><body><h1>Segment changes</h1>");
                for (FileData file : files) {
                    FileChangesStatistic fileStatistic = new FileChangesStatistic(file.getDisplayName());
                    writeFile(out, configuration, file, fileStatistic);
                    statistics.getFileChangesStatistic().add(fileStatistic);
                }
                out.println("</body></html>");
            }
        } catch (Exception e) {
            statistics.setException(e);
        }
        return statistics;
    }

    private static void writeFile(PrintWriter out, SegmentChangesReporterConfiguration configuration, FileData file,
            FileChangesStatistic statistic) {
        XliffDocument document = new XliffDocument(new File(file.getPath()));
        try {
            document.initialize();
            out.println("<h2>" + DiffHtml.escape(file.getDisplayName()) + "</h2><table border=\"1\"><tr><th>#</th>"
                    + "<th>Source</th><th>Before</th><th>After</th><th>Changes</th>"
                    + (configuration.isShowSegmentState() ? "<th>State</th>" : "")
                    + (configuration.isShowEditDistance() ? "<th>Edit distance</th>" : "") + "<th>Details</th></tr>");
            int number = 0;
            XliffParagraphIterator paragraphs = document.getParagraphIterator();
            while (paragraphs.hasNext()) {
                XliffParagraph paragraph = paragraphs.next();
                for (XliffSegment segment : paragraph.getSegmentsIterator()) {
                    if (segment.isHidden() && !configuration.isIncludeHiddenSegments()) {
                        continue;
                    }
                    number++;
                    writeSegment(out, configuration, segment, number, statistic);
                }
            }
            out.println("</table>");
        } finally {
            document.dispose();
        }
    }

    private static void writeSegment(PrintWriter out, SegmentChangesReporterConfiguration configuration,
            XliffSegment segment, int number, FileChangesStatistic statistic) {
        XliffTarget target = segment.getTarget();
        String after = target == null ? "" : target.extractTextOnly();
        XliffAltTranslation baseline = baseline(configuration, segment);
        String before = baseline == null || baseline.getTarget() == null ? after : baseline.getTarget().extractTextOnly();
        boolean textChanged = !before.equals(after);
        boolean stateChanged = baseline != null && target != null && baseline.getState() != target.getState();
        boolean changed = textChanged || configuration.isIncludeStateOnlyChanges() && stateChanged;
        statistic.addSegment(changed);
        if (!changed && !configuration.isShowAllSegments()) {
            return;
        }
        boolean characterBased = configuration.getDiffHighlightOption() == SegmentChangesDifferenceHighlightOption.CHARACTER_BASED;
        String changes = configuration.isShowDiffHighlight() ? DiffHtml.highlight(before, after, characterBased)
                : DiffHtml.escape(after);
        StringBuilder row = new StringBuilder("<tr><td>").append(number).append("</td><td>")
                .append(DiffHtml.escape(segment.getSource().extractTextOnly())).append("</td><td>")
                .append(DiffHtml.escape(before)).append("</td><td>").append(DiffHtml.escape(after)).append("</td><td>")
                .append(changes).append("</td>");
        if (configuration.isShowSegmentState()) {
            row.append("<td>").append(target == null || target.getState() == null ? "" : target.getState().getState());
            boolean mt = target != null && target.getStateQualifier() == XliffTargetStateQualifierEnum.MT_SUGGESTION;
            if (target != null && target.getScore() != null && !(mt && configuration.isHideMtScore())) {
                row.append(" ").append(target.getScore().getValue()).append('%');
            }
            row.append("</td>");
        }
        if (configuration.isShowEditDistance()) {
            row.append("<td>").append(DiffHtml.editDistancePercent(before, after)).append("%</td>");
        }
        row.append("<td>").append(details(configuration, segment)).append("</td></tr>");
        out.println(row);
    }

    /** The revision the changes are counted from; null when the segment has none. */
    private static XliffAltTranslation baseline(SegmentChangesReporterConfiguration configuration, XliffSegment segment) {
        List<XliffAltTranslation> revisions = new ArrayList<>(segment.getTargetRevisions());
        revisions.sort(Comparator.comparing(XliffAltTranslation::getTimestamp, Comparator.nullsFirst(Comparator.naturalOrder())));
        List<String> phases = configuration.getPhases();
        List<XliffAltTranslation> selected = new ArrayList<>();
        int lastSelectedPhase = -1;
        for (int i = 0; i < revisions.size(); i++) {
            if (phases.contains(revisions.get(i).getPhaseName())) {
                lastSelectedPhase = i;
            }
        }
        for (int i = 0; i < revisions.size(); i++) {
            XliffAltTranslation revision = revisions.get(i);
            boolean inPhase = phases.isEmpty() || phases.contains(revision.getPhaseName())
                    || configuration.isIncludeAllPhasesBefore() && i <= lastSelectedPhase;
            boolean inProcess = configuration.getProcesses().isEmpty() || revision.getTarget() == null
                    || configuration.getProcesses().contains(revision.getTarget().getToolName());
            if (inPhase && inProcess) {
                selected.add(revision);
            }
        }
        if (selected.isEmpty()) {
            return null;
        }
        return configuration.isShowOnlyLastRevision() ? selected.get(selected.size() - 1) : selected.get(0);
    }

    private static String details(SegmentChangesReporterConfiguration configuration, XliffSegment segment) {
        StringBuilder details = new StringBuilder();
        for (XliffSegmentNote note : segment.getSegmentNotes()) {
            boolean comment = note.getSegmentNoteType() == XliffSegmentNoteType.REVIEW;
            if (comment ? configuration.isShowComments() : configuration.isShowNotes()) {
                details.append("<p>").append(DiffHtml.escape(note.getNote())).append(" <i>")
                        .append(DiffHtml.escape(Objects.toString(note.getFrom(), ""))).append("</i></p>");
            }
        }
        XliffReview review = segment.getSegmentReview();
        if (configuration.isShowRatings() && review != null) {
            for (XliffReviewGrade grade : review.getGrades()) {
                details.append("<p>").append(DiffHtml.escape(grade.getGrade())).append(": ")
                        .append(DiffHtml.escape(grade.getScore())).append("</p>");
            }
        }
        return details.toString();
    }
}
