// Stand-in for the maker's tm3 transcheck library: reports a sentence end (. ! ? : ;) in the source
// that the target does not end with (the configured map gives the target's equivalents, such as "."
// for a Japanese "\u3002"), and doubled punctuation in the target that the source does not have.
package org.brarimex.tm3.transcheck.components;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.transcheck.SegmentError;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.transcheck.SegmentTexts;
import org.brarimex.tm3.transcheck.TransCheckComponent;
import org.brarimex.tm3.transcheck.TransCheckConfig;

public class ErrorCheckerPunctuation extends TransCheckComponent {

    private static final String END_MARKS = ".!?:;\u3002\uFF01\uFF1F\uFF1A\uFF1B";
    private static final Pattern DOUBLE = Pattern.compile("([,;:!?.])\\1(?!\\1)");

    public ErrorCheckerPunctuation() {
        super(ValidationCheckType.CHECKPUNCTUATION);
    }

    @Override
    protected List<SegmentError> checkSegment(XliffSegment segment, TransCheckConfig config) {
        List<SegmentError> errors = new ArrayList<>();
        if (!SegmentTexts.hasTarget(segment)) {
            return errors;
        }
        String source = SegmentTexts.source(segment).trim();
        String target = SegmentTexts.target(segment).trim();
        char sourceEnd = source.isEmpty() ? 0 : source.charAt(source.length() - 1);
        char targetEnd = target.isEmpty() ? 0 : target.charAt(target.length() - 1);
        boolean sourceMark = END_MARKS.indexOf(sourceEnd) >= 0;
        boolean targetMark = END_MARKS.indexOf(targetEnd) >= 0;
        if (sourceMark != targetMark || sourceMark && !equivalent(sourceEnd, targetEnd, config.getPunctuationCheckPunctuationMap())) {
            errors.add(error(target.isEmpty() ? -1 : SegmentTexts.target(segment).lastIndexOf(targetEnd),
                    "The end punctuation differs from the source (" + (sourceMark ? sourceEnd : "none") + ")."));
        }
        if (config.isPunctuationCheckDoublePunctuation()) {
            String fullTarget = SegmentTexts.target(segment);
            Matcher matcher = DOUBLE.matcher(fullTarget);
            while (matcher.find()) {
                if (!source.contains(matcher.group())) {
                    errors.add(error(matcher.start(), "Double punctuation \"" + matcher.group() + "\" in the target."));
                }
            }
        }
        return errors;
    }

    private static boolean equivalent(char source, char target, Map<String, String> map) {
        if (source == target || Character.toString(source).equals(normalize(target))
                || Character.toString(target).equals(normalize(source))) {
            return true;
        }
        if (map != null) {
            String mapped = map.get(Character.toString(source));
            return mapped != null && mapped.indexOf(target) >= 0;
        }
        return false;
    }

    private static String normalize(char mark) {
        switch (mark) {
        case '\u3002':
            return ".";
        case '\uFF01':
            return "!";
        case '\uFF1F':
            return "?";
        case '\uFF1A':
            return ":";
        case '\uFF1B':
            return ";";
        default:
            return Character.toString(mark);
        }
    }
}
