/*
 * Holds the request values for LoadRemoteGlossaryDialogController through plain getters and
 * setters, without checks; the controller validates them itself.
 */
package org.brarimex.editor.glossary.mvc;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class LoadRemoteGlossaryParameter extends AbstractWuiControllerParameter {

  private String _glossaryId;
  private InitDialogData _initDialogData;
  private String _mlProjectId;
  /**
   * True when editing an existing connection; the controller then also requires glossaryId and
   * targetLocale. False means a new connection.
   */
  private boolean _modify;
  private String _targetLocale;

  public String getGlossaryId() {
    return _glossaryId;
  }

  public InitDialogData getInitDialogData() {
    return _initDialogData;
  }

  public String getMlProjectId() {
    return _mlProjectId;
  }

  public String getTargetLocale() {
    return _targetLocale;
  }

  public boolean isModify() {
    return _modify;
  }

  public void setGlossaryId(String glossaryId) {
    this._glossaryId = glossaryId;
  }

  public void setInitDialogData(InitDialogData initDialogData) {
    this._initDialogData = initDialogData;
  }

  public void setMlProjectId(String mlProjectId) {
    this._mlProjectId = mlProjectId;
  }

  public void setModify(boolean modify) {
    this._modify = modify;
  }

  public void setTargetLocale(String targetLocale) {
    this._targetLocale = targetLocale;
  }
}
