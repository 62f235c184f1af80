/*
 * Request parameters for the add-term dialog, carrying only the dialog init data; the controller
 * requires it to be non-null, and NoWritableGlossarySequencer keeps the instance so it can
 * resubmit the request.
 */
package org.brarimex.editor.xliff.glossary;

import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffControllerParameters;

public class LoadTermDialogParameters extends AbstractXliffControllerParameters {

  private InitDialogData _initDialogData;

  public InitDialogData getInitDialogData() {
    return _initDialogData;
  }

  public void setInitDialogData(InitDialogData initDialogData) {
    _initDialogData = initDialogData;
  }
}
