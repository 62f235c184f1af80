/*
 * Holds a project's glossary options: fuzzy matching, result set size, highlighting while typing
 * and case-insensitive highlighting. Every setter writes its field and raises the modified flag
 * only when the new value differs from the current one. clearModified resets the flag, so callers
 * can tell whether anything changed since the last clear.
 */
package org.brarimex.editor.glossary.services;

import org.brarimex.editor.project.services.MlProjectConfigurationItem;

public class GlossaryOptionsConfigurationItem implements MlProjectConfigurationItem {

  public static final int DEFAULT_CONCORDANCE_SEARCH_SET_SIZE = 100;
  public static final boolean DEFAULT_IGNORE_CASE_TERM_HIGHLIGHTS = true;
  public static final boolean DEFAULT_INCLUDE_FUZZY_MATCHES_VALUE = true;
  public static final boolean DEFAULT_TERMINOLOGY_HIGHLIGHT_ON_TYPING = true;

  private boolean _ignoreCaseTermHighlights;
  private boolean _includeFuzzyMatches;
  private int _maxResultSize;
  private boolean _modified;
  private boolean _terminologyHighlightOnTyping;

  /**
   * Applying the defaults through the setters raises the modified flag, because the fields start
   * at false and 0 (for example _maxResultSize goes from 0 to 100). The last call therefore resets
   * the flag, so a fresh item reports unmodified.
   */
  public GlossaryOptionsConfigurationItem() {
    setIncludeFuzzyMatches(DEFAULT_INCLUDE_FUZZY_MATCHES_VALUE);
    setMaxResultSize(DEFAULT_CONCORDANCE_SEARCH_SET_SIZE);
    setTerminologyHighlightOnTyping(DEFAULT_TERMINOLOGY_HIGHLIGHT_ON_TYPING);
    setIgnoreCaseTermHighlights(DEFAULT_IGNORE_CASE_TERM_HIGHLIGHTS);
    setModified(false);
  }

  @Override
  public void clearModified() {
    setModified(false);
  }

  public int getMaxResultSize() {
    return _maxResultSize;
  }

  @Override
  public boolean isModified() {
    return _modified;
  }

  public boolean isIgnoreCaseTermHighlights() {
    return _ignoreCaseTermHighlights;
  }

  public boolean isIncludeFuzzyMatches() {
    return _includeFuzzyMatches;
  }

  public boolean isTerminologyHighlightOnTyping() {
    return _terminologyHighlightOnTyping;
  }

  public void setIgnoreCaseTermHighlights(boolean ignoreCaseTermHighlights) {
    if (isIgnoreCaseTermHighlights() != ignoreCaseTermHighlights) {
      _ignoreCaseTermHighlights = ignoreCaseTermHighlights;
      setModified(true);
    }
  }

  public void setIncludeFuzzyMatches(boolean includeFuzzyMatches) {
    if (isIncludeFuzzyMatches() != includeFuzzyMatches) {
      _includeFuzzyMatches = includeFuzzyMatches;
      setModified(true);
    }
  }

  /**
   * No range check is applied; any int, including 0 or a negative value, is stored.
   */
  public void setMaxResultSize(int maxResultSize) {
    if (getMaxResultSize() != maxResultSize) {
      _maxResultSize = maxResultSize;
      setModified(true);
    }
  }

  /**
   * This setter and the ignore-case setter use the same change check, marking the item modified
   * only when the value actually changes.
   */
  public void setTerminologyHighlightOnTyping(boolean terminologyHighlightOnTyping) {
    if (isTerminologyHighlightOnTyping() != terminologyHighlightOnTyping) {
      _terminologyHighlightOnTyping = terminologyHighlightOnTyping;
      setModified(true);
    }
  }

  /**
   * Private, so outside code can only clear the flag through clearModified, not raise it directly.
   */
  private void setModified(boolean modified) {
    _modified = modified;
  }
}
