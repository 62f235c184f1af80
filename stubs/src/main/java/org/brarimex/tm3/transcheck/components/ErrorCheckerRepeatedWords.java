// Stand-in for the maker's tm3 transcheck library: reports a word (or, when asked, a two-word phrase)
// written twice in a row in the target ("the the"), unless the source repeats it too. Words matching
// the sub-words expression are not reported.
package org.brarimex.tm3.transcheck.components;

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

public class ErrorCheckerRepeatedWords extends TransCheckComponent {

    private static final Pattern WORD = Pattern.compile("[\\p{L}\\p{N}]+");

    public ErrorCheckerRepeatedWords() {
        super(ValidationCheckType.CHECKREPEATEDWORDS);
    }

    @Override
    protected List<SegmentError> checkSegment(XliffSegment segment, TransCheckConfig config) {
        List<SegmentError> errors = new ArrayList<>();
        String target = SegmentTexts.target(segment);
        String source = SegmentTexts.source(segment).toLowerCase();
        List<int[]> words = new ArrayList<>();
        Matcher matcher = WORD.matcher(target);
        while (matcher.find()) {
            words.add(new int[] { matcher.start(), matcher.end() });
        }
        String subwords = config.getRepeatedwordsCheckSubwordsRegexp();
        Pattern allowed = subwords == null || subwords.isEmpty() ? null : Pattern.compile(subwords);
        for (int length = 1; length <= 2; length++) {
            if (length == 1 && !config.isRepeatedwordsCheckReportWord() || length == 2 && !config.isRepeatedwordsCheckReportPhrase()) {
                continue;
            }
            for (int i = 0; i + 2 * length <= words.size(); i++) {
                String first = target.substring(words.get(i)[0], words.get(i + length - 1)[1]);
                String second = target.substring(words.get(i + length)[0], words.get(i + 2 * length - 1)[1]);
                String between = target.substring(words.get(i + length - 1)[1], words.get(i + length)[0]);
                if (first.equalsIgnoreCase(second) && between.trim().isEmpty()
                        && (allowed == null || !allowed.matcher(first).matches())
                        && !source.contains((first + between + second).toLowerCase())
                        && first.codePoints().anyMatch(Character::isLetter)) {
                    errors.add(error(words.get(i + length)[0], "\"" + first + "\" is repeated."));
                }
            }
        }
        return errors;
    }
}
