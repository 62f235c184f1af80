/*
 * Holds two boolean switches, exclude exact matches and exclude context matches, on top of the
 * inherited test properties, both false by default. Each setter writes only on a real change and
 * then calls the inherited setModified(true), so setting the current value again does nothing.
 */
package org.brarimex.editor.transcheck.services.config.properties;

public class BlacklistTranscheckProperties extends TranscheckTestProperties {

  private boolean _excludeExactMatches;
  private boolean _excludeContextMatches;

  public boolean isExcludeContextMatches() {
    return (_excludeContextMatches);
  }

  public boolean isExcludeExactMatches() {
    return (_excludeExactMatches);
  }

  public final void setExcludeContextMatches(boolean excludeContextMatches) {
    if (excludeContextMatches != _excludeContextMatches) {
      _excludeContextMatches = excludeContextMatches;
      setModified(true);
    }
  }

  public final void setExcludeExactMatches(boolean exlcudeExactMatches) {
    if (exlcudeExactMatches != _excludeExactMatches) {
      _excludeExactMatches = exlcudeExactMatches;
      setModified(true);
    }
  }
}
