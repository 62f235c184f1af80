// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): SolrAnalyzerHelper.
package org.brarimex.tm3.commonlayer.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.differences.Range;
import org.brarimex.tm3.commonlayer.model.MatchInfo;
import org.brarimex.tm3.solr.TextMatching;

/**
 * Finds given texts in a text the way glossary search does.
 */
public final class SolrAnalyzerHelper {

    private SolrAnalyzerHelper() {
    }

    /**
     * The places of the text where each match info's text occurs as whole words (anywhere when
     * partialWords), ignoring case. A case difference is fuzzy when markCaseDiffFuzzy, unless
     * ignoreAcronymMismatch and the found text is all capitals; with fuzzy (or stemming) on,
     * inflected forms are found as fuzzy matches too.
     */
    public static Map<Range, List<MatchInfo>> highlightMatchInfo(List<MatchInfo> matchInfos, String text,
            Locale locale, boolean fuzzy, boolean markCaseDiffFuzzy, boolean stemming, boolean partialWords,
            boolean ignoreAcronymMismatch) {
        Map<Range, List<MatchInfo>> found = new LinkedHashMap<>();
        for (MatchInfo info : matchInfos) {
            String term = info.getText();
            List<int[]> exact = TextMatching.find(text, term, false, !partialWords, false);
            boolean inflected = exact.isEmpty() && (fuzzy || stemming);
            List<int[]> places = inflected ? TextMatching.find(text, term, false, true, true) : exact;
            for (int[] place : places) {
                String match = text.substring(place[0], place[0] + place[1]);
                boolean caseDiff = !match.equals(term)
                        && !(ignoreAcronymMismatch && match.equals(match.toUpperCase(locale == null
                                ? java.util.Locale.ROOT : locale.getJdkLocale())));
                boolean isFuzzy = inflected || (markCaseDiffFuzzy && caseDiff);
                found.computeIfAbsent(new Range(place[0], place[1]), r -> new ArrayList<>())
                        .add(new MatchInfo(term, isFuzzy));
            }
        }
        return found;
    }
}
