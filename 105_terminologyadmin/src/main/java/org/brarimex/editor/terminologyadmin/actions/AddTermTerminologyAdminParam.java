/*
 * Holds the request data for adding a term: the terminology id, the id of the dialog to close, and
 * the source, target and description texts. It also carries jump settings and a deprecated term
 * id. It is a plain bean with no validation. AddTermTerminologyAdminAction checks only that the
 * terminology id is present, and it reads the terminology id, the dialog id and the three texts.
 */
package org.brarimex.editor.terminologyadmin.actions;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class AddTermTerminologyAdminParam extends AbstractProgressActionParameter {
  private String _descriptionContent;
  private String _dialogId;
  /**
   * An Integer, so it can be left null, unlike the int jump scope, which defaults to 0.
   */
  private Integer _jumpFilterOrdinal;
  private int _jumpScope;
  private String _sourceContent;
  private String _targetContent;
  /**
   * Not read by AddTermTerminologyAdminAction.
   */
  @Deprecated
  private int _termId;
  private String _terminologyId;

  public String getDescriptionContent() {
    return _descriptionContent;
  }

  public String getDialogId() {
    return _dialogId;
  }

  public Integer getJumpFilterOrdinal() {
    return _jumpFilterOrdinal;
  }

  public int getJumpScope() {
    return _jumpScope;
  }

  public String getSourceContent() {
    return _sourceContent;
  }

  public String getTargetContent() {
    return _targetContent;
  }

  @Deprecated
  public int getTermId() {
    return _termId;
  }

  public String getTerminologyId() {
    return _terminologyId;
  }

  public void setDescriptionContent(String descriptionContent) {
    _descriptionContent = descriptionContent;
  }

  public void setDialogId(String dialogId) {
    _dialogId = dialogId;
  }

  public void setJumpFilterOrdinal(Integer jumpFilterOrdinal) {
    _jumpFilterOrdinal = jumpFilterOrdinal;
  }

  public void setJumpScope(int jumpScope) {
    _jumpScope = jumpScope;
  }

  public void setSourceContent(String sourceContent) {
    _sourceContent = sourceContent;
  }

  public void setTargetContent(String targetContent) {
    _targetContent = targetContent;
  }

  @Deprecated
  public void setTermId(int termId) {
    _termId = termId;
  }

  public void setTerminologyId(String terminologyId) {
    _terminologyId = terminologyId;
  }
}
