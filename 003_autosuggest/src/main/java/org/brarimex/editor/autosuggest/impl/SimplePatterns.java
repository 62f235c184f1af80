/*
 * Collects candidate source-text suggestions by running three fixed regular expressions over a
 * source string. Every match is gathered into a set of SuggestionData tagged SOURCE. The patterns
 * are compiled into static constants and put into a map by the static initializer. getSuggestions
 * takes each map value in turn, repeatedly finding the first match and continuing on the text
 * after it. HashMap iteration order does not affect the result, because all matches end up in one
 * set.
 */
package org.brarimex.editor.autosuggest.impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brarimex.editor.autosuggest.services.AutoSuggestionType;
import org.brarimex.editor.autosuggest.services.SuggestionData;

/**
 * Simple patterns for source suggestion
 *
 */
public class SimplePatterns {

    private static Map<String, Pattern> _reqex = new HashMap<String, Pattern>();
    /**
     * Matches a token that starts with an uppercase letter followed by one or more letters or
     * digits, at the text start or after whitespace; e.g. in "see Hello2 you" it matches Hello2.
     */
    private static final Pattern REGEX1 = Pattern.compile("(^|(?<=[\\s]))[\\p{javaUpperCase}][\\p{javaLowerCase}"
            + "\\p{javaUpperCase}\\p{Digit}]+", Pattern.UNICODE_CHARACTER_CLASS);

    /**
     * Number-like tokens: an optional sign or currency mark, a digit, then digits, dots, commas or
     * hyphens ending on an alphanumeric, then an optional currency or percent sign. The token must
     * be followed by whitespace; e.g. "cost 12,50% now" yields 12,50%, but a number at the very
     * end of the text does not match.
     */
    private static final Pattern REGEX2 = Pattern.compile(
            "(^|(?<=\\s)|((?<=\\s)=))[\\+\\-\\p{Sc}\\u00b1~#]?(\\p{Sc}\\s)?\\d[.,\\-0-9]*(?<=\\p{Alnum})"
                    + "(\\s\\p{Sc})?[\\p{Sc}%]?(?=\\s)",
            Pattern.UNICODE_CHARACTER_CLASS);
    /**
     * Alternatives for tokens without inner whitespace that are quoted, in angle brackets, in
     * parentheses, or opened by inverted exclamation or question marks.
     */
    private static final Pattern REGEX3 = Pattern.compile(
            "(^|(?<=\\s))([\\u201c|\"][^\\u201d\"\\s]+[\\u201d|\"]?)|" + "(<[^>\\s]+>?)|" + "(\\([^\\)\\s]+\\)?)|"
                    + "(\\u00a1[^!\\s]+!?)|" + "(\\u00bf[^?\\s]+[?]?)(?=[\\s])",
            Pattern.UNICODE_CHARACTER_CLASS);

    static {
        // Runs after the three Pattern constants because static initializers execute in textual
        // order. Placed above them, putAllRegex would store null values.
        Map<String, Pattern> _reqex = putAllRegex();
        setReqex(_reqex);

    }

    private SimplePatterns() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * A null source skips the loop and gives an empty set. Trace with REGEX1 on "Hello World": the
     * first find matches Hello ending at 5 and the text becomes " World". The next find matches
     * World and the text becomes empty. The following find fails, which ends the loop.
     */
    public static Set<SuggestionData> getSuggestions(String source) {

        Set<SuggestionData> autoSuggestion = new HashSet<SuggestionData>();

        for (Pattern pattern : getReqex().values()) {

            String text = source;

            while (text != null) {

                // A new Matcher is needed on each pass because the text is replaced by a shorter
                // substring after every match.
                Matcher matcher = pattern.matcher(text);

                Boolean found = matcher.find();

                if (found) {

                    String group = matcher.group(0);
                    autoSuggestion.add(new SuggestionData(group, group, AutoSuggestionType.SOURCE));
                    // The remaining text starts at the matcher's end. Lookbehinds like (?<=\s)
                    // then see a cut-off start where ^
                    // applies instead. An empty match would never shrink the text and would loop
                    // forever.
                    text = text.substring(matcher.end());
                } else {
                    text = null;
                }
            }

        }

        return autoSuggestion;
    }

    private static Map<String, Pattern> getReqex() {
        return _reqex;
    }

    private static Map<String, Pattern> putAllRegex() {

        Map<String, Pattern> reqex = new HashMap<String, Pattern>();

        reqex.put("REGEX1", REGEX1);
        reqex.put("REGEX2", REGEX2);
        reqex.put("REGEX3", REGEX3);

        return reqex;
    }

    private static void setReqex(Map<String, Pattern> reqex) {
        _reqex = reqex;
    }
}
