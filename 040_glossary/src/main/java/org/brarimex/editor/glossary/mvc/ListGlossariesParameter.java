/*
 * Request parameter for the glossary list dialog. It carries the docId of the document whose
 * project glossaries are shown, together with the dialog's init data.
 */
package org.brarimex.editor.glossary.mvc;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class ListGlossariesParameter extends AbstractWuiControllerParameter
{

  private String _docId;

  private InitDialogData _initDialogData;

  public String getDocId()
  {
    return _docId;
  }

  public InitDialogData getInitDialogData()
  {
    return _initDialogData;
  }

  public void setDocId(String docId)
  {
    _docId = docId;
  }

  public void setInitDialogData(InitDialogData initDialogData)
  {
    _initDialogData = initDialogData;
  }
}
