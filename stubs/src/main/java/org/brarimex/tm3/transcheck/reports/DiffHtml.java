// Stand-in for the maker's tm3 transcheck library: marks the differences between two texts, word by
// word or character by character (longest common subsequence): in HTML removed parts in <del> and added
// parts in <ins>; in plain text as [-removed-] and {+added+}, which toHtml turns into the HTML marks.
package org.brarimex.tm3.transcheck.reports;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;

public final class DiffHtml {

    private static final Pattern TOKEN = Pattern.compile("\\s+|[\\p{L}\\p{N}]+|.", Pattern.DOTALL);

    private DiffHtml() {
    }

    public static String highlight(String before, String after, boolean characterBased) {
        return toHtml(highlightText(before, after, characterBased));
    }

    /** Escapes the text for HTML, turning the plain text marks into <del> and <ins>. */
    public static String toHtml(String markedText) {
        return escape(markedText).replace("[-", "<del>").replace("-]", "</del>").replace("{+", "<ins>").replace("+}", "</ins>");
    }

    public static String highlightText(String before, String after, boolean characterBased) {
        List<String> a = tokens(before == null ? "" : before, characterBased);
        List<String> b = tokens(after == null ? "" : after, characterBased);
        int[][] common = new int[a.size() + 1][b.size() + 1];
        for (int i = a.size() - 1; i >= 0; i--) {
            for (int j = b.size() - 1; j >= 0; j--) {
                common[i][j] = a.get(i).equals(b.get(j)) ? common[i + 1][j + 1] + 1
                        : Math.max(common[i + 1][j], common[i][j + 1]);
            }
        }
        StringBuilder html = new StringBuilder();
        int i = 0;
        int j = 0;
        while (i < a.size() || j < b.size()) {
            if (i < a.size() && j < b.size() && a.get(i).equals(b.get(j))) {
                html.append(a.get(i));
                i++;
                j++;
            } else if (j < b.size() && (i == a.size() || common[i][j + 1] >= common[i + 1][j])) {
                html.append("{+").append(b.get(j++)).append("+}");
            } else {
                html.append("[-").append(a.get(i++)).append("-]");
            }
        }
        return html.toString().replace("+}{+", "").replace("-][-", "");
    }

    /** The share (in percent) of the longer text that had to change to turn one text into the other. */
    public static int editDistancePercent(String before, String after) {
        String a = before == null ? "" : before;
        String b = after == null ? "" : after;
        int longest = Math.max(a.length(), b.length());
        if (longest == 0) {
            return 0;
        }
        int[] previous = new int[b.length() + 1];
        int[] current = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) {
            previous[j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            current[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                current[j] = Math.min(Math.min(current[j - 1], previous[j]) + 1,
                        previous[j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
            }
            int[] swap = previous;
            previous = current;
            current = swap;
        }
        return previous[b.length()] * 100 / longest;
    }

    private static List<String> tokens(String text, boolean characterBased) {
        List<String> tokens = new ArrayList<>();
        if (characterBased) {
            text.codePoints().forEach(c -> tokens.add(new String(Character.toChars(c))));
            return tokens;
        }
        Matcher matcher = TOKEN.matcher(text);
        while (matcher.find()) {
            tokens.add(matcher.group());
        }
        return tokens;
    }

    public static String escape(String text) {
        return text == null ? "" : StringEscapeUtils.escapeHtml4(text);
    }
}
