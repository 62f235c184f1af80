// Stand-in for the maker's tm3 transcheck library: reports targets that are too short or too long:
// below the minimum or above the maximum number of characters, longer than the segment's maxlen
// attribute, or expanded (in characters or words, in percent of the source) outside the set range.
package org.brarimex.tm3.transcheck.components;

import org.brarimex.tm3.wordcounter.WordCounterStrategy;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.transcheck.SegmentError;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.transcheck.SegmentTexts;
import org.brarimex.tm3.transcheck.TransCheckComponent;
import org.brarimex.tm3.transcheck.TransCheckConfig;

public class ErrorCheckerSegmentLength extends TransCheckComponent {

    public ErrorCheckerSegmentLength() {
        super(ValidationCheckType.CHECKSEGMENTLENGTH);
    }

    @Override
    protected List<SegmentError> checkSegment(XliffSegment segment, TransCheckConfig config) {
        List<SegmentError> errors = new ArrayList<>();
        if (!SegmentTexts.hasTarget(segment)) {
            return errors;
        }
        String source = SegmentTexts.source(segment);
        String target = SegmentTexts.target(segment);
        int length = config.isSegmentlengthCheckStrictCharLen() ? target.length() : target.trim().length();
        if (config.getSegmentlengthCheckMinLength() > 0 && length < config.getSegmentlengthCheckMinLength()) {
            errors.add(error(-1, "The target has " + length + " characters, fewer than " + config.getSegmentlengthCheckMinLength() + "."));
        }
        if (config.getSegmentlengthCheckMaxLength() > 0 && length > config.getSegmentlengthCheckMaxLength()) {
            errors.add(error(config.getSegmentlengthCheckMaxLength(),
                    "The target has " + length + " characters, more than " + config.getSegmentlengthCheckMaxLength() + "."));
        }
        if (config.isSegmentlengthCheckMaxLenAttribute() && segment.getMaxlen() > 0 && length > segment.getMaxlen()) {
            errors.add(error(segment.getMaxlen(), "The target is longer than the " + segment.getMaxlen() + " characters allowed."));
        }
        if (config.isSegmentlengthCheckCharExpansion() && !source.trim().isEmpty()) {
            expansion(errors, "characters", source.trim().length(), length, config.getSegmentlengthCheckMinPartialCharExpansion(),
                    config.getSegmentlengthCheckMaxPartialCharExpansion());
        }
        if (config.isSegmentlengthCheckWordExpansion()) {
            expansion(errors, "words", words(source, segment), words(target, segment),
                    config.getSegmentlengthCheckMinPartialWordExpansion(), config.getSegmentlengthCheckMaxPartialWordExpansion());
        }
        return errors;
    }

    private void expansion(List<SegmentError> errors, String unit, int sourceCount, int targetCount, int minPercent, int maxPercent) {
        if (sourceCount == 0) {
            return;
        }
        int percent = targetCount * 100 / sourceCount - 100;
        if (minPercent != 0 && percent < minPercent || maxPercent != 0 && percent > maxPercent) {
            errors.add(error(-1, "The target has " + percent + "% more " + unit + " than the source, outside "
                    + minPercent + "% to " + maxPercent + "%."));
        }
    }

    private static int words(String text, XliffSegment segment) {
        WordCounterStrategy counter = new WordCounterStrategy(WordCounterStrategy.TRADOS, segment.getSourceLocale(), true);
        counter.countText(text);
        return counter.getWordCount();
    }
}
