// Stand-in for the maker's tm3 transcheck library: reports capitalization that differs from the source:
// the case of the first letter, and words written all in capitals on one side only.
package org.brarimex.tm3.transcheck.components;

import java.util.LinkedHashSet;
import java.util.Set;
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

public class ErrorCheckerCapitalization extends TransCheckComponent {

    private static final Pattern CAPITALS = Pattern.compile("\\b\\p{Lu}{2,}\\b");

    public ErrorCheckerCapitalization() {
        super(ValidationCheckType.CHECKCAPITALIZATION);
    }

    @Override
    protected List<SegmentError> checkSegment(XliffSegment segment, TransCheckConfig config) {
        List<SegmentError> errors = new ArrayList<>();
        if (!SegmentTexts.hasTarget(segment)) {
            return errors;
        }
        String source = SegmentTexts.source(segment);
        String target = SegmentTexts.target(segment);
        int sourceFirst = firstLetter(source);
        int targetFirst = firstLetter(target);
        if (config.isCapitalizationCheckFirstWordCase() && sourceFirst >= 0 && targetFirst >= 0
                && Character.isUpperCase(source.charAt(sourceFirst)) != Character.isUpperCase(target.charAt(targetFirst))) {
            errors.add(error(targetFirst, "The first letter is " + (Character.isUpperCase(source.charAt(sourceFirst))
                    ? "upper" : "lower") + " case in the source but not in the target."));
        }
        if (config.isCapitalizationCheckAllCapsMisMatch()) {
            Set<String> sourceCapitals = capitals(source);
            Set<String> targetCapitals = capitals(target);
            if (config.isCapitalizationCheckSourceMismatch()) {
                for (String word : sourceCapitals) {
                    if (!targetCapitals.contains(word) && target.toUpperCase().contains(word)) {
                        errors.add(error(target.toUpperCase().indexOf(word), word + " is written in capitals in the source only."));
                    }
                }
            }
            if (config.isCapitalizationCheckTargetMismatch()) {
                for (String word : targetCapitals) {
                    if (!sourceCapitals.contains(word) && source.toUpperCase().contains(word)) {
                        errors.add(error(target.indexOf(word), word + " is written in capitals in the target only."));
                    }
                }
            }
        }
        return errors;
    }

    private static int firstLetter(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (Character.isLetter(text.charAt(i))) {
                return Character.isUpperCase(text.charAt(i)) || Character.isLowerCase(text.charAt(i)) ? i : -1;
            }
        }
        return -1;
    }

    private static Set<String> capitals(String text) {
        Set<String> words = new LinkedHashSet<>();
        Matcher matcher = CAPITALS.matcher(text);
        while (matcher.find()) {
            words.add(matcher.group());
        }
        return words;
    }
}
