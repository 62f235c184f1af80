/*
 * Holds a double-punctuation switch, the exclude switches and a string-to-string punctuation map
 * on top of the inherited test properties. Each setter changes a field and calls setModified(true)
 * only when the new value differs.
 */
package org.brarimex.editor.transcheck.services.config.properties;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class PunctuationTranscheckProperties extends TranscheckTestProperties {

  private boolean _doublePunctuationCheck;
  private boolean _excludeContextMatches;
  private boolean _excludeExactMatches;
  private Map<String, String> _punctuationMap;

  {
    // LinkedHashMap keeps insertion order, so code that iterates the map sees pairs in the order
    // they were added.
    _punctuationMap = new LinkedHashMap<>();
  }

  /**
   * Returns the live map, so puts and removes made through it bypass setModified.
   */
  public Map<String, String> getPunctuationMap() {
    return (_punctuationMap);
  }

  public boolean isDoublePunctuationCheck() {
    return (_doublePunctuationCheck);
  }

  public boolean isExcludeContextMatches() {
    return (_excludeContextMatches);
  }

  public boolean isExcludeExactMatches() {
    return (_excludeExactMatches);
  }

  public final void setDoublePunctuationCheck(boolean doublePunctuationCheck) {
    if (doublePunctuationCheck != _doublePunctuationCheck) {
      _doublePunctuationCheck = doublePunctuationCheck;
      setModified(true);
    }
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

  public final void setPunctuationMap(Map<String, String> punctuationMap) {
    // Null is ignored. Map.equals ignores order, so {"a":"b","c":"d"} passed while
    // {"c":"d","a":"b"} is stored counts as equal, and the old map with its order stays in place.
    if (punctuationMap != null && !Objects.equals(punctuationMap, _punctuationMap)) {
      _punctuationMap = punctuationMap;
      setModified(true);
    }
  }
}
