/*
 * Immutable pair of flags returned by GlossaryRestrictionsService.checkGlossaryRestriction:
 * localGlossariesOnly and numberOfGlossariesAllowed, both fixed at construction.
 */
package org.brarimex.editor.glossary.services;

public class GlossaryRestrictionValidationResult {

  private final boolean _localGlossariesOnly;
  private final boolean _numberOfGlossariesAllowed;

  public GlossaryRestrictionValidationResult(boolean localGlossariesOnly, boolean numberOfGlossariesAllowed) {
    _localGlossariesOnly = localGlossariesOnly;
    _numberOfGlossariesAllowed = numberOfGlossariesAllowed;
  }

  public boolean isLocalGlossariesOnly() {
    return _localGlossariesOnly;
  }

  public boolean isNumberOfGlossariesAllowed() {
    return _numberOfGlossariesAllowed;
  }

}
