/*
 * Holds three boolean options and a token regular expression string on top of the inherited test
 * properties. Each setter changes a field and calls setModified(true) only when the new value
 * differs from the stored one.
 */
package org.brarimex.editor.transcheck.services.config.properties;

import java.util.Objects;

public class CopiedSourceTranscheckProperties extends TranscheckTestProperties {

  private boolean _excludeContextMatches;
  private boolean _excludeExactMatches;
  private boolean _excludeTokens;
  private String _copiedSourceTokenRegexp;

  {
    // The pattern starts as an empty string rather than null, and because the setter rejects null,
    // the getter never returns null.
    _copiedSourceTokenRegexp = "";
  }

  public String getCopiedSourceTokenRegexp() {
    return (_copiedSourceTokenRegexp);
  }

  public boolean isExcludeContextMatches() {
    return (_excludeContextMatches);
  }

  public boolean isExcludeExactMatches() {
    return (_excludeExactMatches);
  }

  public boolean isExcludeTokens() {
    return (_excludeTokens);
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

  public final void setExcludeTokens(boolean excludeTokens) {
    if (excludeTokens != _excludeTokens) {
      _excludeTokens = excludeTokens;
      setModified(true);
    }
  }

  public final void setCopiedSourceTokenRegexp(String copiedSourceTokenRegexp) {
    // A null argument is ignored and the old pattern is kept. The string is not compiled or
    // validated here, so a malformed pattern is stored exactly as given.
    if (copiedSourceTokenRegexp != null
        && !Objects.equals(copiedSourceTokenRegexp, _copiedSourceTokenRegexp)) {
      _copiedSourceTokenRegexp = copiedSourceTokenRegexp;
      setModified(true);
    }
  }
}
