/*
 * Holds a single diff highlight option that starts as null. Its setter accepts null, tests for a
 * change with reference identity (!=), and calls the inherited setModified(true) only when the
 * reference is replaced.
 */
package org.brarimex.editor.transcheck.services.config.properties;

public class EditedSourceTranscheckProperties extends TranscheckTestProperties {

  private TranscheckPropertiesDiffHighlightOption _editedSourceDiffHighlightOption;

  public TranscheckPropertiesDiffHighlightOption getEditedSourceDiffHighlightOption() {
    return (_editedSourceDiffHighlightOption);
  }

  public void setEditedSourceDiffHighlightOption(
          TranscheckPropertiesDiffHighlightOption editedSourceDiffHighlightOption) {
    if (editedSourceDiffHighlightOption != _editedSourceDiffHighlightOption) {
      _editedSourceDiffHighlightOption = editedSourceDiffHighlightOption;
      setModified(true);
    }
  }
}
