// Stand-in for the maker's tm3 transcheck library: reports untranslatable text of the source (the
// configured words and matches of the configured expression) that the target does not keep unchanged.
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

public class ErrorCheckerUntranslatableText extends TransCheckComponent {

    public ErrorCheckerUntranslatableText() {
        super(ValidationCheckType.CHECKUNTRANSLATABLE);
    }

    @Override
    protected List<SegmentError> checkSegment(XliffSegment segment, TransCheckConfig config) {
        List<SegmentError> errors = new ArrayList<>();
        if (!SegmentTexts.hasTarget(segment)) {
            return errors;
        }
        String source = SegmentTexts.source(segment);
        String target = SegmentTexts.target(segment);
        Set<String> untranslatable = new LinkedHashSet<>();
        if (config.getUntranslatableCheckUntranslatableWords() != null) {
            for (String word : config.getUntranslatableCheckUntranslatableWords()) {
                if (word != null && !word.isEmpty()
                        && Pattern.compile("(?<![\\p{L}\\p{N}])" + Pattern.quote(word) + "(?![\\p{L}\\p{N}])").matcher(source).find()) {
                    untranslatable.add(word);
                }
            }
        }
        String regexp = config.getUntranslatableCheckUntranslatableRegexp();
        if (regexp != null && !regexp.isEmpty()) {
            Matcher matcher = Pattern.compile(regexp).matcher(source);
            while (matcher.find()) {
                if (!matcher.group().isEmpty()) {
                    untranslatable.add(matcher.group());
                }
            }
        }
        for (String text : untranslatable) {
            if (!target.contains(text)) {
                errors.add(error(-1, "\"" + text + "\" should stay untranslated."));
            }
        }
        return errors;
    }
}
