// Stand-in for the maker's tm3 transcheck library: reports the misspelled words of the target, with
// the spellings suggested. Untranslatable words are not reported when so configured.
package org.brarimex.tm3.transcheck.components;

import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.spellcheck.SegmentSuggestionHit;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.transcheck.SegmentError;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.transcheck.SegmentTexts;
import org.brarimex.tm3.transcheck.TransCheckComponent;
import org.brarimex.tm3.transcheck.TransCheckConfig;

public class ErrorCheckerSpelling extends TransCheckComponent {

    public ErrorCheckerSpelling() {
        super(ValidationCheckType.CHECKSPELLING);
    }

    @Override
    protected List<SegmentError> checkSegment(XliffSegment segment, TransCheckConfig config) {
        List<SegmentError> errors = new ArrayList<>();
        if (config.getSpellcheckProvider() == null || !SegmentTexts.hasTarget(segment)) {
            return errors;
        }
        String target = SegmentTexts.target(segment);
        List<String> untranslatable = config.getUntranslatableCheckUntranslatableWords();
        try {
            for (SegmentSuggestionHit hit : config.getSpellcheckProvider().getSegmentSuggestions(target,
                    segment.getTargetLocale())) {
                int offset = hit.getRange().getOffset();
                String word = target.substring(offset, Math.min(target.length(), offset + hit.getRange().getLength()));
                if (config.isSpellingCheckIgnoreUntranslatableWords() && untranslatable != null && untranslatable.contains(word)) {
                    continue;
                }
                String[] suggestions = hit.getSuggestions();
                errors.add(error(offset, "\"" + word + "\" may be misspelled"
                        + (suggestions == null || suggestions.length == 0 ? "." : "; did you mean " + String.join(", ", suggestions) + "?")));
            }
        } catch (TmException e) {
            errors.add(error(-1, "The spelling could not be checked: " + e.getMessage()));
        }
        return errors;
    }
}
