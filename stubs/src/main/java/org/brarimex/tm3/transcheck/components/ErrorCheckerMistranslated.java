// Stand-in for the maker's tm3 transcheck library: applies the mistranslation rules of the language
// pair: when the source matches a rule's source expression, the target must match one of its correct
// expressions (when it has any) and none of its incorrect ones. "Suppress noise" leaves out segments
// without translation.
package org.brarimex.tm3.transcheck.components;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.brarimex.tm3.transcheck.MistranslationRule;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.transcheck.SegmentError;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.transcheck.SegmentTexts;
import org.brarimex.tm3.transcheck.TransCheckComponent;
import org.brarimex.tm3.transcheck.TransCheckConfig;

public class ErrorCheckerMistranslated extends TransCheckComponent {

    public ErrorCheckerMistranslated() {
        super(ValidationCheckType.CHECKMISTRANSLATED);
    }

    @Override
    protected List<SegmentError> checkSegment(XliffSegment segment, TransCheckConfig config) {
        List<SegmentError> errors = new ArrayList<>();
        if (config.getMistranslationCheckConfig() == null
                || config.isMistranslatedCheckSuppressNoise() && !SegmentTexts.hasTarget(segment)) {
            return errors;
        }
        String source = SegmentTexts.source(segment);
        String target = SegmentTexts.target(segment);
        for (MistranslationRule rule : config.getMistranslationCheckConfig().getRules(segment.getSourceLocale(),
                segment.getTargetLocale())) {
            try {
                if (rule.getSourceRegexp() == null || !find(rule.getSourceRegexp(), source)) {
                    continue;
                }
                boolean correct = rule.getCorrectTargetRegexps().isEmpty();
                for (String regexp : rule.getCorrectTargetRegexps()) {
                    correct |= find(regexp, target);
                }
                int incorrectAt = -1;
                for (String regexp : rule.getIncorrectTargetRegexps()) {
                    Matcher matcher = Pattern.compile(regexp, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(target);
                    if (incorrectAt < 0 && matcher.find()) {
                        incorrectAt = matcher.start();
                    }
                }
                if (!correct || incorrectAt >= 0) {
                    errors.add(error(incorrectAt, "\"" + rule.getCorrectSourceWord() + "\" should be translated as \""
                            + rule.getCorrectTargetWord() + "\"."));
                }
            } catch (PatternSyntaxException e) {
                errors.add(error(-1, "The mistranslation rule for \"" + rule.getCorrectSourceWord()
                        + "\" has a wrong expression: " + e.getPattern()));
            }
        }
        return errors;
    }

    private static boolean find(String regexp, String text) {
        return Pattern.compile(regexp, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(text).find();
    }
}
