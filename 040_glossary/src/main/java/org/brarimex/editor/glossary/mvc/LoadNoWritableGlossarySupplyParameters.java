/*
 * Holds the request values read by the controller above. These are a flag asking for a new local
 * glossary, and the ML project id, glossary id, target locale string and dialog data.
 */
package org.brarimex.editor.glossary.mvc;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class LoadNoWritableGlossarySupplyParameters
    extends AbstractWuiControllerParameter {
  /**
   * Defaults to false, so if it is never set, the controller requires the glossary id, the dialog
   * data and the target locale.
   */
  private boolean _createLocalGlossary;

  private String _glossaryId;

  private InitDialogData _initDialogData;

  private String _mlProjectId;

  /**
   * Kept as a string; the controller converts it with Locale.makeLocale when it looks up the BL
   * project.
   */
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

  public boolean isCreateLocalGlossary() {
    return _createLocalGlossary;
  }

  public void setCreateLocalGlossary(boolean createLocalGlossary) {
    _createLocalGlossary = createLocalGlossary;
  }

  public void setGlossaryId(String glossaryId) {
    _glossaryId = glossaryId;
  }

  public void setInitDialogData(InitDialogData initDialogData) {
    _initDialogData = initDialogData;
  }

  public void setMlProjectId(String mlProjectId) {
    _mlProjectId = mlProjectId;
  }

  public void setTargetLocale(String targetLocale) {
    _targetLocale = targetLocale;
  }
}
