// Stand-in for the maker's tm3 statistics library: writes an analysis report as HTML or CSV: for the
// batch and then for each document, the segments, words and characters of every match band, for the
// primary TMs, the secondary TMs or both. Internal fuzzy matches have rows of their own, or are added
// to the fuzzy bands; word percentages can be added.
package org.brarimex.tm3.statistics.util;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.brarimex.tm3.api.ReportFormatEnum;
import org.brarimex.tm3.api.ReportTmTypeEnum;
import org.brarimex.tm3.api.ReportTypeEnum;
import org.brarimex.tm3.leverager.LeverageInfoBean;
import org.brarimex.tm3.leverager.MatchBandBucket;
import org.brarimex.tm3.statistics.DocumentStatistics;
import org.brarimex.tm3.statistics.StatisticsImpl;

public class AnalysisStatisticsWriter {

    private boolean _writeFuzzyRepsAsFuzzyMatches;
    private boolean _writeWordPercentages;

    public void setWriteFuzzyRepsAsFuzzyMatches(boolean writeFuzzyRepsAsFuzzyMatches) {
        _writeFuzzyRepsAsFuzzyMatches = writeFuzzyRepsAsFuzzyMatches;
    }

    public void setWriteWordPercentages(boolean writeWordPercentages) {
        _writeWordPercentages = writeWordPercentages;
    }

    /** A null title gives "Analysis". The report type names the level of detail; FULL is every table. */
    public void writeReport(StatisticsImpl statistics, PrintWriter writer, ReportFormatEnum format,
            ReportTypeEnum reportType, ReportTmTypeEnum tmType, String title) {
        boolean html = format != ReportFormatEnum.WFP_CSV;
        String heading = title == null ? "Analysis" : title;
        if (html) {
            writer.println("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + escape(heading)
                    + "</title></head><body><h1>" + escape(heading) + "</h1>");
        }
        List<DocumentStatistics> tables = new ArrayList<>();
        tables.add(statistics.getBatchStatistics());
        tables.addAll(statistics.getDocumentsStatistics());
        for (DocumentStatistics document : tables) {
            String name = document == statistics.getBatchStatistics() ? "Total" : document.getDocumentName();
            for (int tmIndex : tmIndexes(tmType)) {
                writeTable(writer, html, name + (tmIndex == 0 ? "" : " (secondary TMs)"), document.getLeveragingInfo(),
                        tmIndex);
            }
        }
        if (html) {
            writer.println("</body></html>");
        }
        writer.flush();
    }

    private static int[] tmIndexes(ReportTmTypeEnum tmType) {
        if (tmType == ReportTmTypeEnum.SECONDARY) {
            return new int[] { 1 };
        }
        return tmType == ReportTmTypeEnum.PRIMARY_AND_SECONDARY ? new int[] { 0, 1 } : new int[] { 0 };
    }

    private void writeTable(PrintWriter writer, boolean html, String name, LeverageInfoBean info, int tmIndex) {
        List<MatchBandBucket> rows = new ArrayList<>();
        for (MatchBandBucket bucket : info.getMatchBandBuckets(tmIndex)) {
            MatchBandBucket row = copy(bucket, bucket.getName());
            if (_writeFuzzyRepsAsFuzzyMatches) {
                MatchBandBucket internal = info.getFuzzyBucket(info.getFuzzyRepMatchBandBuckets(tmIndex),
                        bucket.getMinScore());
                if (internal != null && internal.getName().equals(bucket.getName())) {
                    add(row, internal);
                }
            }
            rows.add(row);
        }
        if (!_writeFuzzyRepsAsFuzzyMatches) {
            for (MatchBandBucket bucket : info.getFuzzyRepMatchBandBuckets(tmIndex)) {
                rows.add(rows.size() - 1, copy(bucket, "Internal " + bucket.getName()));
            }
        }
        MatchBandBucket total = new MatchBandBucket("Total", 0, 0);
        for (MatchBandBucket row : rows) {
            add(total, row);
        }
        rows.add(total);
        if (html) {
            writer.println("<h2>" + escape(name) + "</h2><table border=\"1\"><tr><th>Match</th><th>Segments</th>"
                    + "<th>Words</th><th>Characters</th>" + (_writeWordPercentages ? "<th>Words %</th>" : "") + "</tr>");
        } else {
            writer.println(csv(name));
            writer.println("Match,Segments,Words,Characters" + (_writeWordPercentages ? ",Words %" : ""));
        }
        for (MatchBandBucket row : rows) {
            String percentage = total.getWords() == 0 ? "0" : String.valueOf(row.getWords() * 100 / total.getWords());
            if (html) {
                writer.println("<tr><td>" + escape(row.getName()) + "</td><td>" + row.getSegments() + "</td><td>"
                        + row.getWords() + "</td><td>" + row.getCharacters() + "</td>"
                        + (_writeWordPercentages ? "<td>" + percentage + "</td>" : "") + "</tr>");
            } else {
                writer.println(csv(row.getName()) + "," + row.getSegments() + "," + row.getWords() + ","
                        + row.getCharacters() + (_writeWordPercentages ? "," + percentage : ""));
            }
        }
        writer.println(html ? "</table>" : "");
    }

    private static MatchBandBucket copy(MatchBandBucket bucket, String name) {
        MatchBandBucket copy = new MatchBandBucket(name, bucket.getMinScore(), bucket.getMaxScore());
        add(copy, bucket);
        return copy;
    }

    private static void add(MatchBandBucket to, MatchBandBucket from) {
        to.setSegments(to.getSegments() + from.getSegments());
        to.setWords(to.getWords() + from.getWords());
        to.setCharacters(to.getCharacters() + from.getCharacters());
    }

    private static String escape(String text) {
        return StringEscapeUtils.escapeHtml4(text == null ? "" : text);
    }

    private static String csv(String text) {
        return "\"" + (text == null ? "" : text.replace("\"", "\"\"")) + "\"";
    }
}
