// Stand-in for the maker's tm3 transcheck library: one mistranslation rule. When the source matches
// the source expression, the target should match one of the correct expressions and none of the
// incorrect ones.
package org.brarimex.tm3.transcheck;

import java.util.ArrayList;
import java.util.List;

public class MistranslationRule {

    private final String _correctSourceWord;
    private final String _correctTargetWord;
    private final String _sourceRegexp;
    private final List<String> _correctTargetRegexps;
    private final List<String> _incorrectTargetRegexps;

    public MistranslationRule(String correctSourceWord, String correctTargetWord, String sourceRegexp,
            List<String> correctTargetRegexps, List<String> incorrectTargetRegexps) {
        _correctSourceWord = correctSourceWord;
        _correctTargetWord = correctTargetWord;
        _sourceRegexp = sourceRegexp;
        _correctTargetRegexps = correctTargetRegexps == null ? new ArrayList<>() : correctTargetRegexps;
        _incorrectTargetRegexps = incorrectTargetRegexps == null ? new ArrayList<>() : incorrectTargetRegexps;
    }

    public String getCorrectSourceWord() {
        return _correctSourceWord;
    }

    public String getCorrectTargetWord() {
        return _correctTargetWord;
    }

    public String getSourceRegexp() {
        return _sourceRegexp;
    }

    public List<String> getCorrectTargetRegexps() {
        return _correctTargetRegexps;
    }

    public List<String> getIncorrectTargetRegexps() {
        return _incorrectTargetRegexps;
    }
}
