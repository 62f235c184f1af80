/*
 * Holds one mistranslation rule: a source word and regexp, a target word, and lists of correct and
 * incorrect target regexps. All are set once in the constructor and exposed through getters.
 */
package org.brarimex.editor.transcheck.mistranslated;

import java.util.List;

public class MistranslationRule {

  private final String _correctSourceWord;
  private final List<String> _correctTargetRegexps;
  private final String _correctTargetWord;
  private final List<String> _incorrectTargetRegexps;
  private final String _sourceRegexp;

  /**
   * Argument order differs from field order: the target word comes second and the source regexp
   * third, so positional callers must follow this signature. The lists are stored as given, not
   * copied.
   */
  public MistranslationRule(final String correctSourceWord,
      final String correctTargetWord, final String sourceRegexp,
      final List<String> correctTargetRegexps,
      final List<String> incorrectTargetRegexps) {
    super();
    _correctSourceWord = correctSourceWord;
    _correctTargetWord = correctTargetWord;
    _sourceRegexp = sourceRegexp;
    _correctTargetRegexps = correctTargetRegexps;
    _incorrectTargetRegexps = incorrectTargetRegexps;
  }

  public String getCorrectSourceWord() {
    return _correctSourceWord;
  }

  public List<String> getCorrectTargetRegexps() {
    return _correctTargetRegexps;
  }

  public String getCorrectTargetWord() {
    return _correctTargetWord;
  }

  public List<String> getIncorrectTargetRegexps() {
    return _incorrectTargetRegexps;
  }

  public String getSourceRegexp() {
    return _sourceRegexp;
  }
}
