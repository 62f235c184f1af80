/*
 * Request parameters for the glossary load and export dialogs. checkParams always requires
 * mlProjectId; modify switches to editing an existing glossary, which then also requires
 * targetLocale and glossaryId. initDialogData is passed to the dialog when it opens.
 */
package org.brarimex.editor.glossary.mvc;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class LoadGlossaryDialogDataParameters extends AbstractWuiControllerParameter
{

  private String _glossaryId;

  private InitDialogData _initDialogData;

  private String _mlProjectId;

  private boolean _modify;

  /**
   * A locale code, turned into a Locale with Locale.makeLocale where it is used.
   */
  private String _targetLocale;

  public String getGlossaryId()
  {
    return _glossaryId;
  }

  public InitDialogData getInitDialogData()
  {
    return _initDialogData;
  }

  public String getMlProjectId()
  {
    return _mlProjectId;
  }

  public String getTargetLocale()
  {
    return _targetLocale;
  }

  public boolean isModify()
  {
    return _modify;
  }

  public void setGlossaryId(String glossaryId)
  {
    _glossaryId = glossaryId;
  }

  public void setInitDialogData(InitDialogData initDialogData)
  {
    _initDialogData = initDialogData;
  }

  public void setMlProjectId(String mlProjectId)
  {
    _mlProjectId = mlProjectId;
  }

  public void setModify(boolean modify)
  {
    _modify = modify;
  }

  public void setTargetLocale(String targetLocale)
  {
    _targetLocale = targetLocale;
  }
}
