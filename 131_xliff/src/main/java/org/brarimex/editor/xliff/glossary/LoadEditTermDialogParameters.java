/*
 * Request parameters for the edit-term dialog: the glossary id, the term id and the dialog init
 * data, held as plain properties. LoadEditTermDialogController rejects the request if either id is
 * empty or the init data is null.
 */
package org.brarimex.editor.xliff.glossary;

import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffControllerParameters;

public class LoadEditTermDialogParameters extends AbstractXliffControllerParameters {

  private String _glossaryId;
  private InitDialogData _initDialogData;
  /**
   * Term id passed with the glossary id to GlossaryService.provideTerm.
   */
  private String _realTermId;

  public String getGlossaryId() {
    return _glossaryId;
  }

  public InitDialogData getInitDialogData() {
    return _initDialogData;
  }

  public String getRealTermId() {
    return _realTermId;
  }

  public void setGlossaryId(String glossaryId) {
    _glossaryId = glossaryId;
  }

  public void setInitDialogData(InitDialogData initDialogData) {
    _initDialogData = initDialogData;
  }

  public void setRealTermId(String realTermId) {
    _realTermId = realTermId;
  }
}
