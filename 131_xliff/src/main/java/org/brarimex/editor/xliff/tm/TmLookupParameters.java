package org.brarimex.editor.xliff.tm;

import org.brarimex.editor.xliff.commons.mvc.AbstactXliffSegmentControllerParameters;

/**
 * Wrapper for request params for Lookup TM controller.
 */
public class TmLookupParameters extends AbstactXliffSegmentControllerParameters {

  /**
   * Passed straight to the concordance query as its case-sensitivity flag.
   */
  private boolean _caseSensitive;

  /**
   * When true, the query is set to both exact match and whole-word match.
   */
  private boolean _exactMatch;

  /**
   * Inverted when building the query: false restricts the search to public TUs only.
   */
  private boolean _includePrivateTUs;

  /**
   * Must be exactly one of the strings accepted by TmLookupController; any other value makes the
   * lookup fail.
   */
  private String _searchLocation; // source, target or source_and_target

  /**
   * Required. checkParam rejects null or empty text before the search runs.
   */
  private String _text;

  /**
   * Gets the searchLocation.
   *
   * @return the searchLocation
   */
  public String getSearchLocation() {
    return _searchLocation;
  }

  /**
   * Gets the text.
   *
   * @return the text
   */
  public String getText() {
    return _text;
  }

  /**
   * Checks if is case sensitive.
   *
   * @return true, if is case sensitive
   */
  public boolean isCaseSensitive() {
    return _caseSensitive;
  }

  /**
   * Checks if is exact match.
   *
   * @return true, if is exact match
   */
  public boolean isExactMatch() {
    return _exactMatch;
  }

  /**
   * Checks if is includePrivateTUs.
   *
   * @return true, if is includePrivateTUs
   */
  public boolean isIncludePrivateTUs() {
    return _includePrivateTUs;
  }

  /**
   * Sets the caseSensitive.
   *
   * @param caseSensitive
   *          the caseSensitive
   */
  public void setCaseSensitive(boolean caseSensitive) {
    _caseSensitive = caseSensitive;
  }

  /**
   * Sets the exactMatch.
   *
   * @param exactMatch
   *          the exactMatch
   */
  public void setExactMatch(boolean exactMatch) {
    _exactMatch = exactMatch;
  }

  /**
   * Sets the includePrivateTUs.
   *
   * @param includePrivateTUs
   *          the includePrivateTUs
   */
  public void setIncludePrivateTUs(boolean includePrivateTUs) {
    _includePrivateTUs = includePrivateTUs;
  }

  /**
   * Sets the searchLocation.
   *
   * @param searchLocation
   *          the searchLocation
   */
  public void setSearchLocation(String searchLocation) {
    _searchLocation = searchLocation;
  }

  /**
   * Sets the text.
   *
   * @param text
   *          the text
   */
  public void setText(String text) {
    _text = text;
  }
}
