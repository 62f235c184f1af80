/*
 * Holds one diff highlight option, null until set. The setter accepts null, compares by reference
 * identity rather than equals, and calls the inherited setModified(true) only when the stored
 * reference changes.
 */
package org.brarimex.editor.transcheck.services.config.properties;

public class EditedExactTranscheckProperties extends TranscheckTestProperties {

  private TranscheckPropertiesDiffHighlightOption _editedExactDiffHighlightOption;

  public TranscheckPropertiesDiffHighlightOption getEditedExactDiffHighlightOption() {
    return (_editedExactDiffHighlightOption);
  }

  public void setEditedExactDiffHighlightOption(
      TranscheckPropertiesDiffHighlightOption editedExactDiffHighlightOption) {
    if (editedExactDiffHighlightOption != _editedExactDiffHighlightOption) {
      _editedExactDiffHighlightOption = editedExactDiffHighlightOption;
      setModified(true);
    }
  }
}
