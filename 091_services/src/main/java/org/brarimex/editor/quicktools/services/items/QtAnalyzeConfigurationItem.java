/*
 * Keeps the analysis tool's settings and tracks whether any of them changed since the flag was
 * last cleared. These settings are the fuzzy thresholds, the counting basis, the handling of
 * translated, locked and leveraged segments, the report type and location, the TXLF storing place,
 * and the source and target locales used without a TM. The constructor assigns defaults straight
 * to the fields, so a new item starts unmodified without any reset. Each setter raises the
 * modified flag only when the new value differs from the current one. isModified() and
 * clearModified() expose the flag to the configuration framework.
 */
package org.brarimex.editor.quicktools.services.items;

import org.brarimex.editor.project.report.services.commons.ReportFileType;
import org.brarimex.editor.project.services.ApplicationConfigurationItem;
import org.brarimex.editor.tm.services.AnalyzeByType;
import org.brarimex.foundation.locale.Locale;

public class QtAnalyzeConfigurationItem implements ApplicationConfigurationItem {

  protected static final String TMS_CANNOT_BE_NULL = "tms cannot be null";

  /**
   * Enum-typed settings such as this one start with the constructor's default but accept null
   * through their setters.
   */
  private QtNoMatchType _actionOnNoTmMatch;

  private AnalyzeByType _analyzeBy;

  private boolean _calculateInternalFuzzy;

  private boolean _contextMatchesAsTranslated;

  private boolean _exactMatchesAsTranslated;

  private boolean _fuzzyTreshold;

  /**
   * Paired with _fuzzyTreshold: the int holds the number and the boolean is a separate on/off
   * setting.
   */
  private int _fuzzyTresholdValue;

  private boolean _ignoreLocked;

  private boolean _ignoreTranslated;

  private boolean _ignoreTranslatedExacts;

  private boolean _includeFuzzyAsTm;

  private boolean _includeWhitespacesInTotalCharacterCount;

  /**
   * Paired with _calculateInternalFuzzy in the same way as the threshold pair above.
   */
  private int _internalFuzzyValue;

  private boolean _lockLeveragedContextMatches;

  private boolean _lockLeveragedExactMatches;

  private boolean _modified;

  private QtReportLocationType _reportLocationOption;

  private ReportFileType _reportType;

  /**
   * Both locales start as Locale.ENGLISH, and their setters never store null. The equals call in
   * those setters therefore always has a non-null receiver.
   */
  private Locale _tmLessSourceLocale = Locale.ENGLISH;

  private Locale _tmLessTargetLocale = Locale.ENGLISH;

  private QtStoringType _txlfStoringOption;

  /**
   * Fields that are not listed here (_ignoreLocked and both lock-leveraged flags) keep Java's
   * default false.
   */
  public QtAnalyzeConfigurationItem() {
    _fuzzyTreshold = true;
    // Both thresholds default to 75. The setters accept any int, so a value such as 120 or -1
    // would be kept as given.
    _fuzzyTresholdValue = 75;
    _calculateInternalFuzzy = true;
    _internalFuzzyValue = 75;
    _includeFuzzyAsTm = false;
    _actionOnNoTmMatch = QtNoMatchType.COPY_SOURCE;
    _txlfStoringOption = QtStoringType.NEXT_TO_SOURCE;
    _analyzeBy = AnalyzeByType.WORDS;
    _reportType = ReportFileType.REPORT_ONLY;
    _reportLocationOption = QtReportLocationType.NEXT_TO_ORIGINAL;
    _includeWhitespacesInTotalCharacterCount = false;
    _ignoreTranslated = false;
    _ignoreTranslatedExacts = false;
    _exactMatchesAsTranslated = false;
    _contextMatchesAsTranslated = false;
  }

  /**
   * clearModified() and setModified(false) have the same effect.
   */
  @Override
  public void clearModified() {
    setModified(false);
  }

  public QtNoMatchType getActionOnNoTmMatch() {
    return _actionOnNoTmMatch;
  }

  public AnalyzeByType getAnalyzeBy() {
    return _analyzeBy;
  }

  public int getFuzzyTresholdValue() {
    return _fuzzyTresholdValue;
  }

  public int getInternalFuzzyValue() {
    return _internalFuzzyValue;
  }

  public QtReportLocationType getReportLocationOption() {
    return _reportLocationOption;
  }

  public ReportFileType getReportType() {
    return _reportType;
  }

  public Locale getTmLessSourceLocale() {
    return _tmLessSourceLocale;
  }

  public Locale getTmLessTargetLocale() {
    return _tmLessTargetLocale;
  }

  public QtStoringType getTxlfStoringOption() {
    return _txlfStoringOption;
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

  public boolean isFuzzyTreshold() {
    return _fuzzyTreshold;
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

  @Override
  public boolean isModified() {
    return _modified;
  }

  /**
   * Each setter in this class raises the flag before it assigns. Enum values are compared by
   * identity, and passing null when a value is set counts as a change.
   */
  public void setActionOnNoTmMatch(final QtNoMatchType actionOnNoTmMatch) {
    if (actionOnNoTmMatch != getActionOnNoTmMatch()) {
      setModified(true);
      _actionOnNoTmMatch = actionOnNoTmMatch;
    }
  }

  public void setAnalyzeBy(final AnalyzeByType analyzeBy) {
    if (getAnalyzeBy() != analyzeBy) {
      setModified(true);
      _analyzeBy = analyzeBy;
    }
  }

  public void setCalculateInternalFuzzy(final boolean calculateInternalFuzzy) {
    if (isCalculateInternalFuzzy() != calculateInternalFuzzy) {
      setModified(true);
      _calculateInternalFuzzy = calculateInternalFuzzy;
    }
  }

  public void setContextMatchesAsTranslated(final boolean contextMatchesAsTranslated) {
    if (isContextMatchesAsTranslated() != contextMatchesAsTranslated) {
      setModified(true);
      _contextMatchesAsTranslated = contextMatchesAsTranslated;
    }
  }

  public void setExactMatchesAsTranslated(final boolean exactMatchesAsTranslated) {
    if (isExactMatchesAsTranslated() != exactMatchesAsTranslated) {
      setModified(true);
      _exactMatchesAsTranslated = exactMatchesAsTranslated;
    }
  }

  public void setFuzzyTreshold(final boolean fuzzyTreshold) {
    if (isFuzzyTreshold() != fuzzyTreshold) {
      setModified(true);
      _fuzzyTreshold = fuzzyTreshold;
    }
  }

  /**
   * An int compared by value; for example, 75 to 80 flags the item, while 75 to 75 leaves the flag
   * alone.
   */
  public void setFuzzyTresholdValue(final int fuzzyTresholdValue) {
    if (getFuzzyTresholdValue() != fuzzyTresholdValue) {
      setModified(true);
      _fuzzyTresholdValue = fuzzyTresholdValue;
    }
  }

  public void setIgnoreLocked(final boolean ignoreLocked) {
    if (isIgnoreLocked() != ignoreLocked) {
      setModified(true);
      _ignoreLocked = ignoreLocked;
    }
  }

  public void setIgnoreTranslated(final boolean ignoreTranslated) {
    if (isIgnoreTranslated() != ignoreTranslated) {
      setModified(true);
      _ignoreTranslated = ignoreTranslated;
    }
  }

  public void setIgnoreTranslatedExacts(final boolean ignoreTranslatedExacts) {
    if (isIgnoreTranslatedExacts() != ignoreTranslatedExacts) {
      setModified(true);
      _ignoreTranslatedExacts = ignoreTranslatedExacts;
    }
  }

  public void setIncludeFuzzyAsTm(final boolean includeFuzzyAsTm) {
    if (isIncludeFuzzyAsTm() != includeFuzzyAsTm) {
      setModified(true);
      _includeFuzzyAsTm = includeFuzzyAsTm;
    }
  }

  public void setIncludeWhitespacesInTotalCharacterCount(final boolean includeWhitespacesInTotalCharacterCount) {
    if (isIncludeWhitespacesInTotalCharacterCount() != includeWhitespacesInTotalCharacterCount) {
      setModified(true);
      _includeWhitespacesInTotalCharacterCount = includeWhitespacesInTotalCharacterCount;
    }
  }

  public void setInternalFuzzyValue(final int internalFuzzyValue) {
    if (getInternalFuzzyValue() != internalFuzzyValue) {
      setModified(true);
      _internalFuzzyValue = internalFuzzyValue;
    }
  }

  public void setLockLeveragedContextMatches(final boolean lockLeveragedContextMatches) {
    if (isLockLeveragedContextMatches() != lockLeveragedContextMatches) {
      setModified(true);
      _lockLeveragedContextMatches = lockLeveragedContextMatches;
    }
  }

  public void setLockLeveragedExactMatches(final boolean lockLeveragedExactMatches) {
    if (isLockLeveragedExactMatches() != lockLeveragedExactMatches) {
      setModified(true);
      _lockLeveragedExactMatches = lockLeveragedExactMatches;
    }
  }

  /**
   * Public and assigns unconditionally, so any caller can raise or lower the flag regardless of
   * the actual field values.
   */
  public void setModified(final boolean modified) {
    _modified = modified;
  }

  public void setReportLocationOption(final QtReportLocationType reportLocationOption) {
    if (getReportLocationOption() != reportLocationOption) {
      setModified(true);
      _reportLocationOption = reportLocationOption;
    }
  }

  public void setReportType(final ReportFileType reportType) {
    if (getReportType() != reportType) {
      setModified(true);
      _reportType = reportType;
    }
  }

  /**
   * A null argument is ignored without raising the flag. The comparison uses equals rather than
   * identity, so passing a different but equal Locale instance changes nothing.
   */
  public void setTmLessSourceLocale(final Locale sourceLocale) {
    if (sourceLocale != null && !getTmLessSourceLocale().equals(sourceLocale)) {
      setModified(true);
      _tmLessSourceLocale = sourceLocale;
    }
  }

  /**
   * Mirrors setTmLessSourceLocale for the target side.
   */
  public void setTmLessTargetLocale(final Locale targetLocale) {
    if (targetLocale != null && !getTmLessTargetLocale().equals(targetLocale)) {
      setModified(true);
      _tmLessTargetLocale = targetLocale;
    }
  }

  /**
   * Same identity comparison as the other enum setters; null is stored if the current option is
   * non-null.
   */
  public void setTxlfStoringOption(final QtStoringType txlfStoringOption) {
    if (txlfStoringOption != getTxlfStoringOption()) {
      setModified(true);
      _txlfStoringOption = txlfStoringOption;
    }
  }
}
