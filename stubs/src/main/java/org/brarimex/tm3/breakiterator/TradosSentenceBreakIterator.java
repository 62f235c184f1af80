// Stand-in for the maker's tm3 break iterator library: sentence boundaries after end-of-sentence
// marks, with the "trados" rules. A mark ends a sentence when whitespace or the end of the text
// follows it (and the closing quotes or brackets that belong to it); full-width marks need no
// whitespace. Whitespace marks (tab, line feed, ...) end a sentence right after them. Rules:
// 1: a full stop that ends a known abbreviation does not end the sentence;
// 2: a mark followed by a word starting with a lower-case letter does not end the sentence;
// 3: a full stop right after a number (as in "3. Mai") does not end the sentence.
package org.brarimex.tm3.breakiterator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TradosSentenceBreakIterator extends PrecomputedBreakIterator {

    private final char[] _esps;
    private final boolean _rule1;
    private final boolean _rule2;
    private final boolean _rule3;
    private final Set<String> _abbreviations;
    private final Set<String> _followers;

    public TradosSentenceBreakIterator(char[] esps, boolean rule1, boolean rule2, boolean rule3,
            Collection<String> abbreviations, Collection<String> followers) {
        _esps = esps;
        _rule1 = rule1;
        _rule2 = rule2;
        _rule3 = rule3;
        _abbreviations = new HashSet<>();
        if (abbreviations != null) {
            for (String abbreviation : abbreviations) {
                if (abbreviation != null && !abbreviation.trim().isEmpty()) {
                    _abbreviations.add(abbreviation.trim().toLowerCase());
                }
            }
        }
        _followers = new HashSet<>();
        if (followers != null) {
            for (String follower : followers) {
                if (follower != null && !follower.isEmpty()) {
                    _followers.add(follower);
                }
            }
        }
        setText("");
    }

    /** The end-of-sentence marks, whitespace marks included. */
    public char[] getEsps() {
        return _esps.clone();
    }

    private boolean isEsp(char c) {
        for (char esp : _esps) {
            if (esp == c) {
                return true;
            }
        }
        return false;
    }

    private static boolean isFullWidth(char c) {
        return c == '\u3002' || c == '\uFF01' || c == '\uFF1F' || c == '\uFF0E' || c == '\uFF1B' || c == '\uFF1A';
    }

    @Override
    protected List<Integer> computeBoundaries(String text) {
        List<Integer> boundaries = new ArrayList<>();
        int length = text.length();
        int i = 0;
        while (i < length) {
            char c = text.charAt(i);
            if (!isEsp(c)) {
                i++;
                continue;
            }
            if (Character.isWhitespace(c) || c == '\u00A0') {
                boundaries.add(i + 1);
                i++;
                continue;
            }
            int end = i + 1;
            // further marks ("?!", "...") and the closing characters stay with the sentence
            while (end < length && (isEsp(text.charAt(end)) && !Character.isWhitespace(text.charAt(end))
                    || _followers.contains(String.valueOf(text.charAt(end))))) {
                end++;
            }
            int next = end;
            while (next < length && Character.isWhitespace(text.charAt(next))) {
                next++;
            }
            boolean whitespaceFollows = next > end || end == length;
            if ((whitespaceFollows || isFullWidth(c)) && !isException(text, i, c, next)) {
                boundaries.add(next);
            }
            i = end;
        }
        return boundaries;
    }

    private boolean isException(String text, int markIndex, char mark, int nextWordIndex) {
        if (nextWordIndex >= text.length()) {
            return false;
        }
        if (mark == '.') {
            int wordStart = markIndex;
            while (wordStart > 0 && !Character.isWhitespace(text.charAt(wordStart - 1))) {
                wordStart--;
            }
            String word = text.substring(wordStart, markIndex + 1);
            if (_rule1 && _abbreviations.contains(word.toLowerCase())) {
                return true;
            }
            if (_rule3 && markIndex > wordStart && word.substring(0, word.length() - 1).chars().allMatch(Character::isDigit)) {
                return true;
            }
        }
        return _rule2 && Character.isLowerCase(text.charAt(nextWordIndex));
    }
}
