// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): the text matching the
// local repositories search with.
package org.brarimex.tm3.solr;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Finding terms in texts (whole words, optionally with short inflection endings) and scoring the
 * similarity of two texts by their edit distance.
 */
public final class TextMatching {

    private static final String BEFORE = "(?<![\\p{L}\\p{N}])";

    private static final String AFTER = "(?![\\p{L}\\p{N}])";

    private TextMatching() {
    }

    /**
     * The places ({offset, length}) where the term occurs in the text. Fuzzy places allow each word
     * of the term to carry up to three more letters (e.g. "file" finds "files").
     */
    public static List<int[]> find(String text, String term, boolean caseSensitive, boolean wholeWords,
            boolean fuzzy) {
        List<int[]> found = new ArrayList<>();
        if (StringUtils.isBlank(text) || StringUtils.isBlank(term)) {
            return found;
        }
        StringBuilder regex = new StringBuilder(wholeWords || fuzzy ? BEFORE : "");
        String[] words = term.trim().split("\\s+");
        for (int i = 0; i < words.length; i++) {
            if (i > 0) {
                regex.append("\\s+");
            }
            regex.append(Pattern.quote(words[i]));
            if (fuzzy && words[i].length() >= 3) {
                regex.append("\\p{L}{0,3}");
            }
        }
        regex.append(wholeWords || fuzzy ? AFTER : "");
        int flags = caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
        Matcher matcher = Pattern.compile(regex.toString(), flags).matcher(text);
        while (matcher.find()) {
            found.add(new int[] { matcher.start(), matcher.end() - matcher.start() });
        }
        return found;
    }

    /** True when the field contains the query as find() says; an empty query matches everything. */
    public static boolean contains(String field, String query, boolean caseSensitive, boolean wholeWords,
            boolean exact) {
        if (StringUtils.isEmpty(query)) {
            return true;
        }
        if (field == null) {
            return false;
        }
        if (exact) {
            return caseSensitive ? field.trim().equals(query.trim()) : field.trim().equalsIgnoreCase(query.trim());
        }
        if (!wholeWords) {
            return caseSensitive ? field.contains(query) : StringUtils.containsIgnoreCase(field, query);
        }
        return !find(field, query, caseSensitive, true, false).isEmpty();
    }

    /** 100 for equal texts, falling with the edit distance relative to the longer text. */
    @SuppressWarnings("deprecation")
    public static int similarity(String a, String b) {
        if (a.equals(b)) {
            return 100;
        }
        int longest = Math.max(a.length(), b.length());
        int distance = StringUtils.getLevenshteinDistance(a, b);
        return (int) Math.floor(100.0 * (longest - distance) / longest);
    }

    /** Collapses runs of white space and trims. */
    public static String normalizeSpace(String text) {
        return text == null ? "" : text.trim().replaceAll("\\s+", " ");
    }
}
