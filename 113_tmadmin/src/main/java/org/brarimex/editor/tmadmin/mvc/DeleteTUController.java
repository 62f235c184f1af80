/*
 * Deletes one translation unit from the TM shown in the admin table, after the user confirms. When
 * forceDeleteTu is false, internalHandle stores the parameter as a pending item under the saved
 * command id and shows a Yes/No warning dialog. The dialog answer goes through
 * RealyWantToDeleteTuPreprocessor: Yes sets forceDeleteTu on that same parameter object, and No
 * skips further handling. When the flag is true, the controller looks up the TM's registry data by
 * the table's tmId, finds the segment and removes it through the admin service. It then updates
 * the status bar counts and flags the table for refresh.
 */
package org.brarimex.editor.tmadmin.mvc;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.tm.services.TmConnector;
import org.brarimex.editor.tmadmin.services.TmAdminServiceException;
import org.brarimex.editor.tmadmin.services.TmRegistryData;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.TmAdminStatusBar;
import org.brarimex.editor.wui.elements.TmAdminTable;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.tm3.api.XliffTmSegment;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteTUController extends AbstractTmAdminController {
  private static final Logger LOG = LoggerFactory.getLogger(DeleteTUController.class);

  protected static final String ARE_YOU_SURE_MESSAGE_VIEWABLE = Messages.getString("DeleteTUController.3");

  protected static final String BAD_TU_ID_PARAMETER = "bad tuId parameter";

  protected static final String DELETE_TU_TITLE_VIEWABLE = Messages.getString("DeleteTUController.2");

  protected static final String MISC_ITEM = "miscItem";

  protected static final String OPERATION_TYPE = "operationType";

  protected static final String SEGMENT = "segment";

  /**
   * The pressed-key index follows the button order set in openQuestionDialog: 0 is Yes and sets
   * forceDeleteTu, 1 is No and marks the rest of handling as skipped. The dialog is closed in both
   * cases. Any other index throws PendingException.
   */
  private static final class RealyWantToDeleteTuPreprocessor implements ParameterPreprocessor {
    @Override
    public ParameterPreprocessorResponse processParameter(Object parameter, DialogResponse dialogResponse)
        throws PendingException {
      DeleteTUParam param = (DeleteTUParam) parameter;
      ParameterPreprocessorResponse preprocessorResponse = new ParameterPreprocessorResponse();
      preprocessorResponse.setCloseMessageDialog(true);
      switch (dialogResponse.getPressedKey()) {
        case 0:
          param.setForceDeleteTu(true);
          break;
        case 1:
          preprocessorResponse.setSkipFuther(true);
          break;
        default:
          throw new PendingException(
              String.format("unsuported pressed key parameter: %s", dialogResponse.getPressedKey()));
      }

      return preprocessorResponse;
    }
  }

  @Override
  public Class<?> getParameterClass() {
    return DeleteTUParam.class;
  }

  /**
   * Only a null tuId is rejected here; an empty string passes this check.
   */
  private void checkParam(DeleteTUParam param) {
    String tuId = param.getTuId();
    if (tuId == null) {
      throw new ControllerServiceException(BAD_TU_ID_PARAMETER);
    }
  }

  /**
   * A null registry entry means no TM is registered for tmId, and nothing is touched. A segment
   * lookup that returns null also throws, before removeTu runs.
   */
  private void deleteCurrentTu(TmRegistryData tmRegistryData, String tmId, String tuId) {
    if (tmRegistryData == null) {
      throw new TmAdminServiceException(String.format("Tm for specified tmId (%s) has been already closed", tmId),
          false);
    }
    XliffTmSegment tmSegment = provideSegment(tmRegistryData, tuId);
    if (tmSegment == null) {
      throw new TmAdminServiceException(String.format(Messages.getString("DeleteTUController.1"), tuId), true);
    }

    TmConnector connector = tmRegistryData.getTmConnector();

    // The boolean from removeTu is passed on to the table below as its reset-TU-editor flag.
    boolean updated = getTmAdminService().removeTu(tmSegment, connector, tmRegistryData, tuId, tmId);

    // The shown count comes from the registry data, and the total comes from a fresh count on the
    // connector. If that count fails it is only logged: the total keeps its previous value and the
    // table update below still runs.
    TmAdminStatusBar statusBar = getWuiElementHolder().getElement(TmAdminStatusBar.class);
    statusBar.setShownTuCount(tmRegistryData.getShownTuCount());
    try {
      long itemCount = getTmAdminService().countSegments(connector);
      statusBar.setTotalTuCount(itemCount);
    } catch (TmAdminServiceException e) {
      LOG.error(e.getMessage(), e);
    }
    createState(statusBar);

    TmAdminTable tmAdminTable = getWuiElementHolder().getElement(TmAdminTable.class);
    tmAdminTable.setRefreshNeeded(true);
    tmAdminTable.setActiveSegment(-1L, null);
    tmAdminTable.setResetTuEditorParams(updated);
    createState(tmAdminTable);
  }

  /**
   * The pending id returned by the pool links the dialog answer back to this command id, parameter
   * and preprocessor. The button order here fixes the indices the preprocessor checks.
   */
  private void openQuestionDialog(DeleteTUParam param) {
    PendingItemHolder pendingItemHolder = new PendingItemHolder(getCommandId(), param,
        new RealyWantToDeleteTuPreprocessor());
    String pendingId = getPendingPoolService().addPendingItem(pendingItemHolder);
    displayMessage(new WuiMessageDialogParam(pendingId, ExecutorCallType.CONTROLLER,
        WuiMessageDialogParam.DialogType.WARNING, DELETE_TU_TITLE_VIEWABLE, ARE_YOU_SURE_MESSAGE_VIEWABLE,
        new String[] { WuiMessageDialogParam.YES_BUTTON_VIEWABLE, WuiMessageDialogParam.NO_BUTTON_VIEWABLE }));
  }

  /**
   * Lookup failures are logged and rethrown as ControllerServiceException, with a localized prefix
   * before the original message. A null result is returned unchanged, and deleteCurrentTu rejects
   * it.
   */
  private XliffTmSegment provideSegment(TmRegistryData tmRegistryData, String tuId)
      throws ControllerServiceException {
    try {
      return getTmAdminService().findSegmentById(tmRegistryData.getTmConnector(), tuId);
    } catch (TmAdminServiceException e) {
      LOG.error(e.getMessage(), e);
      throw new ControllerServiceException(Messages.getString("DeleteTUController.0") + e.getLocalizedMessage(), true);
    }
  }

  @Override
  protected void activate(Map<String, Object> parameters) {
    // The command id saved here is the one openQuestionDialog registers with the pending item.
    saveCommandId(parameters);
  }

  @Override
  protected ModelAndView internalHandle(Object parameter) {
    DeleteTUParam param = (DeleteTUParam) parameter;
    checkParam(param);

    if (param.isForceDeleteTu() == false) {
      openQuestionDialog(param);
    } else {
      TmAdminTable tmAdminTable = getWuiElementHolder().getElement(TmAdminTable.class);
      String tmId = tmAdminTable.getTmId();

      TmRegistryData tmRegistryData = getTmConnectorRegistryService().getTmDataPerConnectorId(tmId);

      deleteCurrentTu(tmRegistryData, tmId, param.getTuId());
    }

    // Both branches return the same empty model with the simpleWuiView view.
    return new ModelAndView(new HashMap<String, Object>(0), "simpleWuiView"); // $NON-NLS-1$
  }
}
