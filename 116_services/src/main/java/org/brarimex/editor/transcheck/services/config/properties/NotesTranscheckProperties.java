/*
 * Holds two boolean switches, exclude exact matches and exclude context matches, on top of the
 * inherited test properties. Both start false. Each setter stores its argument and calls the
 * inherited setModified(true) only when the argument differs from the stored value.
 */
package org.brarimex.editor.transcheck.services.config.properties;

public class NotesTranscheckProperties extends TranscheckTestProperties {

  private boolean _excludeContextMatches;
  private boolean _excludeExactMatches;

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
}
