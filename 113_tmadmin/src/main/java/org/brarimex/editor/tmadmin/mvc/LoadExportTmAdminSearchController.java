/*
 * Opens a dialog from the request's InitDialogData and fills it with the export types the TM
 * service reports, stored under the supportedExportTypes key. internalHandle rejects a request
 * without init data. It then builds the map, opens the dialog element, updates it with the map and
 * creates its state. Finally it returns an empty model with the simpleWuiView view. The TM service
 * reference is set, read and cleared under this instance's lock, and removal clears it only when
 * the same service is given.
 */
package org.brarimex.editor.tmadmin.mvc;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;

public class LoadExportTmAdminSearchController extends AbstractWuiController {

  private static final String BAD_INIT_DIALOG_DATA_PARAMETER = "bad initDialogData parameter"; //$NON-NLS-1$
  private static final String SUPPORTED_EXPORT_TYPES = "supportedExportTypes"; //$NON-NLS-1$

  private TmService _tmService;

  @Override
  public Class<?> getParameterClass() {
    return LoadExportTmAdminSearchParameter.class;
  }

  private void checkParam(LoadExportTmAdminSearchParameter param) {
    InitDialogData initDialogData = param.getInitDialogData();
    if (initDialogData == null) {
      throw new ControllerServiceException(BAD_INIT_DIALOG_DATA_PARAMETER);
    }
  }

  private synchronized TmService getTmService() {
    return _tmService;
  }

  private void openDialog(InitDialogData initDialogData, Map<String, Object> response) {
    WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);

    openDialog(dialog, initDialogData);

    updateDialog(dialog, response, initDialogData);

    createState(dialog);
  }

  private synchronized void setTmService(TmService tmService) {
    _tmService = tmService;
  }

  protected void addTmService(TmService tmService) {
    setTmService(tmService);
  }

  @SuppressWarnings("unchecked")
  @Override
  protected ModelAndView internalHandle(Object parameter) {
    LoadExportTmAdminSearchParameter param = (LoadExportTmAdminSearchParameter) parameter;
    checkParam(param);

    // Needs a registered TM service: after removeTmService has cleared the field, this call throws
    // NullPointerException.
    Object supportedExportTypes = getTmService().getSupportedExportTypes();
    Map<String, Object> dialogMap = new HashMap<String, Object>();
    dialogMap.put(SUPPORTED_EXPORT_TYPES, supportedExportTypes);

    openDialog(param.getInitDialogData(), dialogMap);

    return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView");//$NON-NLS-1$
  }

  /**
   * Calls equals on the argument, so a null tmService throws NullPointerException.
   */
  protected void removeTmService(TmService tmService) {
    if (tmService.equals(getTmService())) {
      setTmService(null);
    }
  }
}
