/*
 * Holds options for a repeated-words check: exclude switches, a regular expression for repeated
 * subwords, and switches for reporting phrases and single words. Each setter stores a new value
 * and calls setModified(true) only when it differs from the current one. Single-word reporting
 * starts false.
 */
package org.brarimex.editor.transcheck.services.config.properties;

public class RepeatedWordsTranscheckProperties extends TranscheckTestProperties {

  /**
   * The group captures 2 to 20 word characters with an optional trailing space, and the
   * back-reference then requires that same text 3 to 10 more times. For example, "nananana"
   * matches as the group "na" followed by three repeats.
   */
  private static final String DEFAULT_SUBWORDS_REGEX = "(\\w{2,20} ?)\\1{3,10}";

  private boolean _excludeContextMatches;
  private boolean _excludeExactMatches;
  private String _subwordsRegex;
  private boolean _reportPhrase;
  private boolean _reportWord;

  {
    _subwordsRegex = DEFAULT_SUBWORDS_REGEX; // Initialize with default regex
    _reportPhrase = true; // Phrases are reported by default
  }

  public String getSubwordsRegex() {
    return (_subwordsRegex);
  }

  public boolean isExcludeContextMatches() {
    return (_excludeContextMatches);
  }

  public boolean isExcludeExactMatches() {
    return (_excludeExactMatches);
  }

  public boolean isReportPhrase() {
    return (_reportPhrase);
  }

  public boolean isReportWord() {
    return (_reportWord);
  }

  public final void setExcludeContextMatches(boolean exludeContextMatches) {
    if (exludeContextMatches != _excludeContextMatches) {
      _excludeContextMatches = exludeContextMatches;
      setModified(true);
    }
  }

  public final void setExcludeExactMatches(boolean exludeExactMatches) {
    if (exludeExactMatches != _excludeExactMatches) {
      _excludeExactMatches = exludeExactMatches;
      setModified(true);
    }
  }

  public void setReportPhrase(boolean reportPhrase) {
    if (reportPhrase != _reportPhrase) {
      _reportPhrase = reportPhrase;
      setModified(true);
    }
  }

  public void setReportWord(boolean reportWords) {
    if (reportWords != _reportWord) {
      _reportWord = reportWords;
      setModified(true);
    }
  }

  public final void setSubwordsRegex(String subwordsRegex) {
    // Null is ignored. The stored value starts from the default and null never gets through, so
    // calling equals on it cannot throw. The pattern is not compiled here.
    if (subwordsRegex != null && !_subwordsRegex.equals(subwordsRegex)) {
      _subwordsRegex = subwordsRegex;
      setModified(true);
    }
  }
}
