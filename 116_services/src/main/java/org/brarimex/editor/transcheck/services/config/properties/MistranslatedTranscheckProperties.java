/*
 * Holds three boolean options, one of them noise suppression, and a rule file path string on top
 * of the inherited test properties. Each setter calls setModified(true) only when its value
 * changes.
 */
package org.brarimex.editor.transcheck.services.config.properties;

import java.util.Objects;

public class MistranslatedTranscheckProperties extends TranscheckTestProperties {

  private boolean _excludeContextMatches;
  private boolean _excludeExactMatches;
  private boolean _suppressNoise;
  private String _ruleFilePath;

  {
    // The path starts empty rather than null, and because setRuleFilePath ignores null, the getter
    // never returns null.
    _ruleFilePath = "";
  }

  public String getRuleFilePath() {
    return (_ruleFilePath);
  }

  public boolean isExcludeContextMatches() {
    return (_excludeContextMatches);
  }

  public boolean isExcludeExactMatches() {
    return (_excludeExactMatches);
  }

  public boolean isSuppressNoise() {
    return (_suppressNoise);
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

  public final void setRuleFilePath(String ruleFilePath) {
    // The path is stored only as text; nothing here checks that the file exists or can be read.
    if (ruleFilePath != null && !Objects.equals(ruleFilePath, _ruleFilePath)) {
      _ruleFilePath = ruleFilePath;
      setModified(true);
    }
  }

  public final void setSuppressNoise(boolean suppressNoise) {
    if (suppressNoise != _suppressNoise) {
      _suppressNoise = suppressNoise;
      setModified(true);
    }
  }
}
