package org.brarimex.editor.xliff.actions.findreplace;

import org.brarimex.editor.xliff.commons.actions.AbstractXliffActionParameter;

/**
 * Common parameters, received with all actions of the find/replace dialog.
 *
 */
public class AbstractFRActionParameter extends AbstractXliffActionParameter {
  /**
   * This carries the client's confirmation for the dialog action. It defaults to false when not
   * sent.
   */
  private boolean _actionConfirmed;

  /**
   * Determines which form the user is currently in.
   */
  private String _dialogCard;

  /**
   * This must be "forward" or "backward", and the check is case-sensitive.
   */
  private String _direction;

  private boolean _ignoreCase;

  private boolean _ignoreNonBreakingSpace;

  /**
   * Validation replaces this with a copy stripped of non-valid XML characters. A null value is
   * rejected.
   */
  private String _replacementText;

  private boolean _searchOpenedFiles;

  /**
   * This is parsed as a SearchScope; the validation message names SOURCE, TARGET and BOTH.
   */
  private String _searchScope;

  /**
   * This must be non-empty, or validation fails.
   */
  private String _searchText;

  private boolean _useRegex;

  private boolean _wholeWordsOnly;

  /**
   * This is copied into the dialog config only. It is not stored with the project settings.
   */
  private boolean _wholeWordsOnlyDisabled;

  /**
   * @return the dialogCard
   */
  public String getDialogCard() {
    return _dialogCard;
  }

  /**
   * @return the direction
   */
  public String getDirection() {
    return _direction;
  }

  /**
   * @return the replacementText
   */
  public String getReplacementText() {
    return _replacementText;
  }

  /**
   * @return the searchScope
   */
  public String getSearchScope() {
    return _searchScope;
  }

  /**
   * @return the searchText
   */
  public String getSearchText() {
    return _searchText;
  }

  /**
   * @return the actionConfirmed
   */
  public boolean isActionConfirmed() {
    return _actionConfirmed;
  }

  /**
   * @return the ignoreCase
   */
  public boolean isIgnoreCase() {
    return _ignoreCase;
  }

  /**
   * @return the ignoreNonBreakingSpace
   */
  public boolean isIgnoreNonBreakingSpace() {
    return _ignoreNonBreakingSpace;
  }

  /**
   * @return the searchOpenedFiles
   */
  public boolean isSearchOpenedFiles() {
    return _searchOpenedFiles;
  }

  /**
   * @return the useRegex
   */
  public boolean isUseRegex() {
    return _useRegex;
  }

  /**
   * @return the wholeWordsOnly
   */
  public boolean isWholeWordsOnly() {
    return _wholeWordsOnly;
  }

  /**
   * @return the wholeWordsOnlyDisabled
   */
  public boolean isWholeWordsOnlyDisabled() {
    return _wholeWordsOnlyDisabled;
  }

  /**
   * @param actionConfirmed the actionConfirmed to set
   */
  public void setActionConfirmed(boolean actionConfirmed) {
    this._actionConfirmed = actionConfirmed;
  }

  /**
   * @param dialogCard
   *          the dialogCard to set
   */
  public void setDialogCard(String dialogCard) {
    this._dialogCard = dialogCard;
  }

  /**
   * @param direction
   *          the direction to set
   */
  public void setDirection(String direction) {
    this._direction = direction;
  }

  /**
   * @param ignoreCase
   *          the ignoreCase to set
   */
  public void setIgnoreCase(boolean ignoreCase) {
    this._ignoreCase = ignoreCase;
  }

  /**
   * @param ignoreNonBreakingSpace the ignoreNonBreakingSpace to set
   */
  public void setIgnoreNonBreakingSpace(boolean ignoreNonBreakingSpace) {
    this._ignoreNonBreakingSpace = ignoreNonBreakingSpace;
  }

  /**
   * @param replacementText
   *          the replacementText to set
   */
  public void setReplacementText(String replacementText) {
    this._replacementText = replacementText;
  }

  /**
   * @param searchOpenedFiles
   *          the searchOpenedFiles to set
   */
  public void setSearchOpenedFiles(boolean searchOpenedFiles) {
    this._searchOpenedFiles = searchOpenedFiles;
  }

  /**
   * @param searchScope
   *          the searchScope to set
   */
  public void setSearchScope(String searchScope) {
    this._searchScope = searchScope;
  }

  /**
   * @param searchText
   *          the searchText to set
   */
  public void setSearchText(String searchText) {
    this._searchText = searchText;
  }

  /**
   * @param useRegex
   *          the useRegex to set
   */
  public void setUseRegex(boolean useRegex) {
    this._useRegex = useRegex;
  }

  /**
   * @param wholeWordsOnly
   *          the wholeWordsOnly to set
   */
  public void setWholeWordsOnly(boolean wholeWordsOnly) {
    this._wholeWordsOnly = wholeWordsOnly;
  }

  /**
   * @param wholeWordsOnlyDisabled
   *          the wholeWordsOnlyDisabled to set
   */
  public void setWholeWordsOnlyDisabled(boolean wholeWordsOnlyDisabled) {
    this._wholeWordsOnlyDisabled = wholeWordsOnlyDisabled;
  }
}
