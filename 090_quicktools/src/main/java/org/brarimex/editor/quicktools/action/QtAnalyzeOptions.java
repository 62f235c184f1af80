/*
 * Holds the analysis options as plain mutable properties: a field, getter and setter for each,
 * with no validation or links between them. Booleans start false, ints start 0 and strings start
 * null until set, so a caller that sets nothing gets all options off and all values empty.
 */
package org.brarimex.editor.quicktools.action;

public class QtAnalyzeOptions {

  /**
   * The string options here and below are stored as given; nothing here checks them against a
   * fixed set of values.
   */
  private String _actionOnNoTmMatch;

  private String _analyzeBy;

  /**
   * Each boolean flag is independent of the others; setting one never changes another.
   */
  private boolean _calculateInternalFuzzy;

  private boolean _contextMatchesAsTranslated;

  private boolean _exactMatchesAsTranslated;

  private boolean _ignoreLocked;

  private boolean _ignoreTranslated;

  private boolean _ignoreTranslatedExacts;

  private boolean _includeFuzzyAsTm;

  private boolean _includeWhitespacesInTotalCharacterCount;

  /**
   * Kept separately from _calculateInternalFuzzy, so a value set while that flag is false is still
   * returned. Any int is accepted, with no range check.
   */
  private int _internalFuzzyValue;

  private boolean _lockLeveragedContextMatches;

  private boolean _lockLeveragedExactMatches;

  private boolean _pretranslate;

  /**
   * Likewise independent of _pretranslate and not range-checked; 0 is returned until it is set.
   */
  private int _pretranslateValue;

  private String _reportLocationOption;

  private String _reportType;

  private String _storingType;

  /**
   * Kept as strings and never parsed or checked here. Either locale can be null while the other is
   * set.
   */
  private String _tmLessSourceLocale;

  private String _tmLessTargetLocale;

  /**
   * Getters return the stored value or reference directly, with no default substituted for null.
   */
  public String getActionOnNoTmMatch() {
    return _actionOnNoTmMatch;
  }

  public String getAnalyzeBy() {
    return _analyzeBy;
  }

  public int getInternalFuzzyValue() {
    return _internalFuzzyValue;
  }

  public int getPretranslateValue() {
    return _pretranslateValue;
  }

  public String getReportLocationOption() {
    return _reportLocationOption;
  }

  public String getReportType() {
    return _reportType;
  }

  public String getStoringType() {
    return _storingType;
  }

  public String getTmLessSourceLocale() {
    return _tmLessSourceLocale;
  }

  public String getTmLessTargetLocale() {
    return _tmLessTargetLocale;
  }

  public boolean isCalculateInternalFuzzy() {
    return _calculateInternalFuzzy;
  }

  public boolean isContextMatchesAsTranslated() {
    return _contextMatchesAsTranslated;
  }

  public boolean isExactMatchesAsTranslated() {
    return _exactMatchesAsTranslated;
  }

  public boolean isIgnoreLocked() {
    return _ignoreLocked;
  }

  public boolean isIgnoreTranslated() {
    return _ignoreTranslated;
  }

  public boolean isIgnoreTranslatedExacts() {
    return _ignoreTranslatedExacts;
  }

  public boolean isIncludeFuzzyAsTm() {
    return _includeFuzzyAsTm;
  }

  public boolean isIncludeWhitespacesInTotalCharacterCount() {
    return _includeWhitespacesInTotalCharacterCount;
  }

  public boolean isLockLeveragedContextMatches() {
    return _lockLeveragedContextMatches;
  }

  public boolean isLockLeveragedExactMatches() {
    return _lockLeveragedExactMatches;
  }

  public boolean isPretranslate() {
    return _pretranslate;
  }

  /**
   * Setters overwrite the field with no checks, so setting null or an empty string is kept as it
   * is.
   */
  public void setActionOnNoTmMatch(final String actionOnNoTmMatch) {
    _actionOnNoTmMatch = actionOnNoTmMatch;
  }

  public void setAnalyzeBy(final String analyzeBy) {
    _analyzeBy = analyzeBy;
  }

  public void setCalculateInternalFuzzy(final boolean calculateInternalFuzzy) {
    _calculateInternalFuzzy = calculateInternalFuzzy;
  }

  public void setContextMatchesAsTranslated(
      final boolean contextMatchesAsTranslated) {
    _contextMatchesAsTranslated = contextMatchesAsTranslated;
  }

  public void setExactMatchesAsTranslated(
      final boolean exactMatchesAsTranslated) {
    _exactMatchesAsTranslated = exactMatchesAsTranslated;
  }

  public void setIgnoreLocked(final boolean ignoreLocked) {
    _ignoreLocked = ignoreLocked;
  }

  public void setIgnoreTranslated(final boolean ignoreTranslated) {
    _ignoreTranslated = ignoreTranslated;
  }

  public void setIgnoreTranslatedExacts(final boolean ignoreTranslatedExacts) {
    _ignoreTranslatedExacts = ignoreTranslatedExacts;
  }

  public void setIncludeFuzzyAsTm(final boolean includeFuzzyAsTm) {
    _includeFuzzyAsTm = includeFuzzyAsTm;
  }

  public void setIncludeWhitespacesInTotalCharacterCount(
      final boolean includeWhitespacesInTotalCharacterCount) {
    _includeWhitespacesInTotalCharacterCount = includeWhitespacesInTotalCharacterCount;
  }

  /**
   * A negative or very large int is stored unchanged.
   */
  public void setInternalFuzzyValue(final int internalFuzzyValue) {
    _internalFuzzyValue = internalFuzzyValue;
  }

  public void setLockLeveragedContextMatches(
      final boolean lockLeveragedContextMatches) {
    _lockLeveragedContextMatches = lockLeveragedContextMatches;
  }

  public void setLockLeveragedExactMatches(
      final boolean lockLeveragedExactMatches) {
    _lockLeveragedExactMatches = lockLeveragedExactMatches;
  }

  public void setPretranslate(final boolean pretranslate) {
    _pretranslate = pretranslate;
  }

  public void setPretranslateValue(final int pretranslateValue) {
    _pretranslateValue = pretranslateValue;
  }

  public void setReportLocationOption(final String reportLocationOption) {
    _reportLocationOption = reportLocationOption;
  }

  public void setReportType(final String reportType) {
    _reportType = reportType;
  }

  public void setStoringType(final String storingType) {
    _storingType = storingType;
  }

  public void setTmLessSourceLocale(final String tmLessSourceLocale) {
    _tmLessSourceLocale = tmLessSourceLocale;
  }

  public void setTmLessTargetLocale(final String tmLessTargetLocale) {
    _tmLessTargetLocale = tmLessTargetLocale;
  }

}
