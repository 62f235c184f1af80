/*
 * Holds six boolean options for a capitalization check on top of the inherited test properties,
 * all starting false as Java defaults. Every setter follows one pattern: it compares the argument
 * with the stored value, and only when they differ does it store the argument and call the
 * inherited setModified(true). The getters only read the fields, and the class keeps no other
 * state.
 */
package org.brarimex.editor.transcheck.services.config.properties;

public class CapitalizationTranscheckProperties extends
    TranscheckTestProperties {

  private boolean _allCapsMismatch;
  private boolean _excludeContextMatches;
  private boolean _excludeExactMatches;
  private boolean _firstWordCaseDifference;
  private boolean _sourceMismatch;
  private boolean _targetMismatch;

  public boolean isAllCapsMismatch() {
    return (_allCapsMismatch);
  }

  public boolean isExcludeContextMatches() {
    return (_excludeContextMatches);
  }

  public boolean isExcludeExactMatches() {
    return (_excludeExactMatches);
  }

  public boolean isFirstWordCaseDifference() {
    return (_firstWordCaseDifference);
  }

  public boolean isSourceMismatch() {
    return (_sourceMismatch);
  }

  public boolean isTargetMismatch() {
    return (_targetMismatch);
  }

  /**
   * Setting true when the field is already true is a no-op, so reapplying a saved configuration
   * does not trigger setModified; the same holds for each setter below.
   */
  public final void setAllCapsMismatch(boolean allCapsMismatch) {
    if (allCapsMismatch != _allCapsMismatch) {
      _allCapsMismatch = allCapsMismatch;
      setModified(true);
    }
  }

  public final void setExcludeContextMatches(boolean excludeContextMatches) {
    if (excludeContextMatches != _excludeContextMatches) {
      _excludeContextMatches = excludeContextMatches;
      setModified(true);
    }
  }

  public final void setExcludeExactMatches(boolean excludeExactMatches) {
    if (excludeExactMatches != _excludeExactMatches) {
      _excludeExactMatches = excludeExactMatches;
      setModified(true);
    }
  }

  public final void setFirstWordCaseDifference(boolean firstWordCaseDifference) {
    if (firstWordCaseDifference != _firstWordCaseDifference) {
      _firstWordCaseDifference = firstWordCaseDifference;
      setModified(true);
    }
  }

  public final void setSourceMismatch(boolean sourceMismatch) {
    if (sourceMismatch != _sourceMismatch) {
      _sourceMismatch = sourceMismatch;
      setModified(true);
    }
  }

  public final void setTargetMismatch(boolean targetMismatch) {
    if (targetMismatch != _targetMismatch) {
      _targetMismatch = targetMismatch;
      setModified(true);
    }
  }
}
