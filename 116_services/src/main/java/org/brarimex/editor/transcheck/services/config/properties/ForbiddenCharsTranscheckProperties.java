/*
 * Holds exclude-exact and exclude-context switches and a list of forbidden character strings on
 * top of the inherited test properties. Each setter calls setModified(true) only after a real
 * change.
 */
package org.brarimex.editor.transcheck.services.config.properties;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ForbiddenCharsTranscheckProperties extends TranscheckTestProperties {

  private boolean _excludeContextMatches;
  private boolean _excludeExactMatches;
  private List<String> _forbiddenChars = new ArrayList<>();

  /**
   * Returns the stored list itself, so adding or removing entries through it changes the
   * configuration without any call to setModified.
   */
  public List<String> getForbiddenChars() {
    return (_forbiddenChars);
  }

  public boolean isExcludeContextMatches() {
    return (_excludeContextMatches);
  }

  public boolean isExcludeExactMatches() {
    return (_excludeExactMatches);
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

  public final void setForbiddenChars(List<String> forbiddenChars) {
    // Null is ignored. List.equals compares contents, so a new list with the same strings in the
    // same order counts as no change, and the old list object is kept.
    if (forbiddenChars != null && !Objects.equals(forbiddenChars, _forbiddenChars)) {
      _forbiddenChars = forbiddenChars;
      setModified(true);
    }
  }
}
