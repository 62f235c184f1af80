/*
 * Holds one diff highlight option, which starts as null. The setter compares by reference with !=
 * rather than equals, accepts null, and calls the inherited setModified(true) only when the
 * reference actually changes.
 */
package org.brarimex.editor.transcheck.services.config.properties;

public class EditedContextTranscheckProperties extends TranscheckTestProperties {
  private TranscheckPropertiesDiffHighlightOption _editedContextDiffHighlightOption;

  public TranscheckPropertiesDiffHighlightOption getEditedContextDiffHighlightOption() {
    return (_editedContextDiffHighlightOption);
  }

  public void setEditedContextDiffHighlightOption(
      TranscheckPropertiesDiffHighlightOption editedContextDiffHighlightOption) {
    if (editedContextDiffHighlightOption !=
        _editedContextDiffHighlightOption) {
      _editedContextDiffHighlightOption =
          editedContextDiffHighlightOption;
      setModified(true);
    }
  }
}
