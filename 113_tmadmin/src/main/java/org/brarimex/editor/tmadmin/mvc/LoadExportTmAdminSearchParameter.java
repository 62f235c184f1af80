/*
 * Carries the dialog initialization data for LoadExportTmAdminSearchController, which rejects the
 * request with a ControllerServiceException when this value is null.
 */
package org.brarimex.editor.tmadmin.mvc;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class LoadExportTmAdminSearchParameter extends AbstractWuiControllerParameter {

  private InitDialogData _initDialogData;

  public InitDialogData getInitDialogData() {
    return _initDialogData;
  }

  public void setInitDialogData(InitDialogData initDialogData) {
    _initDialogData = initDialogData;
  }
}
