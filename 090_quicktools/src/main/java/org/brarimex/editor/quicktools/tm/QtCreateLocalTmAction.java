/*
 * Creates a new local translation memory from a dialog's inputs and registers it in the current
 * application's quick-tools TM configuration. checkParameter validates the inputs first.
 * longProcess then either stops to show a warning or creates the TM. The warning appears when the
 * chosen folder differs from the default memories folder, the warning is still enabled, and the
 * user has not already confirmed. The warning is queued as a pending item that carries the same
 * parameter object, and its preprocessor sets the proceed flag on "yes" so a later pass skips the
 * warning. On success the new TM id is stored as the sequencer event parameter, and the dialog is
 * closed.
 */
package org.brarimex.editor.quicktools.tm;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.preferences.services.items.WarningsConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.services.items.QtTmConfigurationItem;
import org.brarimex.editor.tm.services.LocalTmConnectionDescriptor;
import org.brarimex.editor.tm.services.LocalTmPathPreparator;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.QtTmElement;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtCreateLocalTmAction extends AbstractWuiAction {
  /**
   * Handles the answer to the change-default-location warning. The message dialog is always
   * closed, and a checked box turns the warning off in the application's warnings item. "Yes"
   * marks the parameter to proceed, "no" tells the pending pool to skip further work, and any
   * other key raises PendingException.
   */
  private static final class AreYouSurePreprocessor implements ParameterPreprocessor {

    @Override
    public ParameterPreprocessorResponse processParameter(Object parameter, DialogResponse dialogResponse)
        throws PendingException {
      // The cast relies on the pending item being built with a QtCreateLocalTmParameter, as
      // showWarning does.
      QtCreateLocalTmParameter param = (QtCreateLocalTmParameter) parameter;
      ParameterPreprocessorResponse preprocessorResponse = new ParameterPreprocessorResponse();

      preprocessorResponse.setCloseMessageDialog(true);

      ProjectManagerService projectManagerService = ContextHolder.getContext().getProjectManager();
      UpdatableConfigurationItemHolder currentApplicationItemHolder =
          projectManagerService.getCurrentApplicationConfigurationItemHolder();
      WarningsConfigurationItem warningsItem =
          currentApplicationItemHolder
              .getProjectConfigurationItem(WarningsConfigurationItem.class);

      if (dialogResponse.isCheckBoxChecked()) {
        warningsItem.setShowChangeDefaultLocationTmGlossaryBlocklistWarn(false);
        // The item is written back through the holder so the choice persists; longProcess reads
        // the same setting from the holder on later runs.
        currentApplicationItemHolder.updateProjectConfigurationItem(warningsItem);
      }

      // 0 is the "yes" button, 1 the "no" button
      switch (dialogResponse.getPressedKey()) {
        case 0:
          // This is the parameter object stored by showWarning, so when it is processed again,
          // isProceed() is true and longProcess goes straight to creation.
          param.setProceed(true);
          break;
        case 1:
          preprocessorResponse.setSkipFuther(true);
          break;
        default:
          throw new PendingException(String.format("unsuported pressed key parameter: %s",
                                                   dialogResponse.getPressedKey()));
      }

      return preprocessorResponse;
    }

  }
  private static final Logger LOG = LoggerFactory.getLogger(QtCreateLocalTmAction.class);

  /**
   * User-visible failure message, used both when TmService rejects the new TM and when longProcess
   * catches a TmServiceException.
   */
  protected static final String CANT_CREATE_LOCAL_TM_VIEWABLE =
      Messages.getString("QtCreateLocalTmAction.2"); //$NON-NLS-1$

  /**
   * The dialog id and locale messages are thrown without the extra true flag that the TM name and
   * path messages pass.
   */
  protected static final String PARAM_DIALOG_ID_EMPTY = "Parameter dialogId is null or empty.";

  protected static final String PARAM_SOURCE_LOCALE_EMPTY = "Parameter sourceLocale is null or empty.";

  protected static final String PARAM_TARGET_LOCALE_EMPTY = "Parameter targetLocale is null or empty.";

  protected static final String TM_DEFAULT_DIR_CHANGE_VIEWABLE =
      Messages.getString("QtCreateLocalTmAction.3"); //$NON-NLS-1$

  protected static final String TM_NAME_NOT_SPECIFIED_VIEWABLE =
      Messages.getString("QtCreateLocalTmAction.0"); //$NON-NLS-1$

  protected static final String TM_PATH_NOT_SPECIFIED_VIEWABLE =
      Messages.getString("QtCreateLocalTmAction.1"); //$NON-NLS-1$

  /**
   * Both services are injected through the add/remove methods and read through synchronized
   * accessors, so a swap is seen by the thread running the action.
   */
  private AppResourcesService _appResourcesService;

  private TmService _tmService;

  public Class<?> getParameterClass() {
    return QtCreateLocalTmParameter.class;
  }

  /**
   * Builds a descriptor for a writable, selected, non-primary TM at the prepared path, then asks
   * TmService to create it. Any TmServiceException is rethrown as an ActionServiceException
   * carrying the viewable message.
   */
  private TmConnectionDescriptor createDescriptor(String tmPath, QtCreateLocalTmParameter param) {
    String tmName = param.getTmName();
    // The locale strings were checked as non-empty in checkParameter before they reach makeLocale.
    Locale sourceLocale = Locale.makeLocale(param.getSourceLocale());
    Locale targetLocale = Locale.makeLocale(param.getTargetLocale());

    boolean readOnly = false;
    boolean selected = true;
    boolean primary = false;

    LocalTmConnectionDescriptor localDescriptor =
        getTmService().createLocalTmDescriptor(tmPath, tmName, sourceLocale, targetLocale, readOnly, selected,
                                               primary);

    TmConnectionDescriptor createdDescriptor;

    try {
      createdDescriptor = getTmService().createLocalTm(localDescriptor);
    } catch (TmServiceException e) {
      throw new ActionServiceException(CANT_CREATE_LOCAL_TM_VIEWABLE, e, true);
    }

    return createdDescriptor;
  }

  private synchronized AppResourcesService getAppResourcesService() {
    return _appResourcesService;
  }

  private ProjectManagerService getProjectManager() {
    return ContextHolder.getContext().getProjectManager();
  }

  private synchronized TmService getTmService() {
    return _tmService;
  }

  /**
   * Closes the dialog whose id came in the parameter, through the base class's atomicCloseDialog.
   */
  private void removeDialog(String dialogId) {
    WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
    atomicCloseDialog(dialog, dialogId);
  }

  private synchronized void setAppResourcesService(AppResourcesService appResourcesService) {
    _appResourcesService = appResourcesService;
  }

  private synchronized void setTmService(TmService tmService) {
    _tmService = tmService;
  }

  /**
   * Registers a pending item holding this command's id, the parameter and an
   * AreYouSurePreprocessor. It then shows a warning keyed by that pending id. The buttons are
   * listed yes first, then no, which gives the indices 0 and 1 that the preprocessor's switch
   * expects.
   */
  private void showWarning(ProgressActionData progressActionData, QtCreateLocalTmParameter param) {
    String pendingId = getPendingPoolService().addPendingItem(
        new PendingItemHolder(this.getCommandId(), param, new AreYouSurePreprocessor()));

    displayMessage(progressActionData, new WuiMessageDialogParam(pendingId, ExecutorCallType.ACTION,
                                                                 WuiMessageDialogParam.DialogType.WARNING,
                                                                 WuiMessageDialogParam.WARNING_TITLE_VIEWABLE,
                                                                 TM_DEFAULT_DIR_CHANGE_VIEWABLE, true,
                                                                 false,
                                                                 new String[] {
                                                                               WuiMessageDialogParam.YES_BUTTON_VIEWABLE,
                                                                               WuiMessageDialogParam.NO_BUTTON_VIEWABLE }));
  }

  /**
   * Replaces the element's added-TM list with a one-item list holding the new descriptor, then
   * records the element's state so the change is pushed to the UI.
   */
  private void updateQtTmsWuiElement(TmConnectionDescriptor descriptor) {
    QtTmElement qtTmsElement = getWuiElementHolder().getElement(QtTmElement.class);
    qtTmsElement.setAddedTms(Collections.singletonList(descriptor));
    this.createState(qtTmsElement);
  }

  @Override
  protected void activate(Map<String, Object> map) {
    // "qtCreateLocalTm" is also the caller id under which QtImportIntoNewTmSequencer reads the new
    // TM id.
    validateCommandId("qtCreateLocalTm", map);
    saveCommandId(map);
  }

  protected void addAppResourcesService(AppResourcesService service) {
    this.setAppResourcesService(service);
  }

  protected void addTmService(TmService service) {
    this.setTmService(service);
  }

  @Override
  protected void checkParameter(Object parameter) throws ActionServiceException {
    QtCreateLocalTmParameter param = (QtCreateLocalTmParameter) parameter;

    if (StringUtils.isEmpty(param.getDialogId())) {
      throw new ActionServiceException(PARAM_DIALOG_ID_EMPTY);
    }

    if (StringUtils.isEmpty(param.getSourceLocale())) {
      throw new ActionServiceException(PARAM_SOURCE_LOCALE_EMPTY);
    }

    if (StringUtils.isEmpty(param.getTargetLocale())) {
      throw new ActionServiceException(PARAM_TARGET_LOCALE_EMPTY);
    }

    if (StringUtils.isEmpty(param.getTmName())) {
      throw new ActionServiceException(TM_NAME_NOT_SPECIFIED_VIEWABLE, true);
    }

    if (StringUtils.isEmpty(param.getTmPath())) {
      throw new ActionServiceException(TM_PATH_NOT_SPECIFIED_VIEWABLE, true);
    }
  }

  @Override
  protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
    QtCreateLocalTmParameter param = (QtCreateLocalTmParameter) progressActionData.getActionParam();
    // This stays null if the memories directory cannot be resolved. In that case equals below is
    // false for any path, so every folder counts as non-default.
    String defaultTmLocationPath = null;

    try {
      defaultTmLocationPath = getAppResourcesService().getMemoriesDir().getAbsolutePath();
    } catch (IOException e) {
      LOG.error(e.getMessage());
    }

    UpdatableConfigurationItemHolder currentApplicationItemHolder =
        getProjectManager().getCurrentApplicationConfigurationItemHolder();
    WarningsConfigurationItem warningsItem =
        currentApplicationItemHolder
            .getProjectConfigurationItem(WarningsConfigurationItem.class);

    // The warning shows only if the user has not yet confirmed, the warning is enabled, and the
    // path differs as an exact string. For example, "/data/tms" against a default of
    // "/home/u/memories" warns, and so does the default path with a trailing slash added.
    if (!param.isProceed() && warningsItem.isShowChangeDefaultLocationTmGlossaryBlocklistWarn()
        && !param.getTmPath().equals(defaultTmLocationPath)) {
      showWarning(progressActionData, param);
    } else {
      // The TM's own path is derived from the chosen folder and the TM name, and it is what
      // createDescriptor receives.
      String tmPath = (new LocalTmPathPreparator()).checkAndPrepareNewLocalTmPath(param.getTmPath(),
                                                                                  param.getTmName());

      ProjectPathsConfigurationItem projectPathsConfigurationItem =
          currentApplicationItemHolder
              .getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
      // The chosen folder, not the derived TM path, is saved as the TM directory setting. This
      // happens before creation is tried, so it is kept even if creation fails.
      projectPathsConfigurationItem.setTmDirPath(param.getTmPath());
      currentApplicationItemHolder.updateProjectConfigurationItem(projectPathsConfigurationItem);

      try {
        TmConnectionDescriptor descriptor = createDescriptor(tmPath, param);
        QtTmConfigurationItem qtTmItem =
            currentApplicationItemHolder.getProjectConfigurationItem(QtTmConfigurationItem.class);

        // A null id means the configuration item did not take the descriptor. The configuration is
        // then not saved, the UI is not updated and no event parameter is set, but the dialog is
        // still closed.
        String tmId = qtTmItem.addTmConnectionDescriptor(descriptor);

        if (tmId != null) {
          currentApplicationItemHolder.updateProjectConfigurationItem(qtTmItem);
          updateQtTmsWuiElement(descriptor);

          // The sequencer reads this id when the event comes from "qtCreateLocalTm" and uses it as
          // the import target.
          progressActionData.getSequencerData().setEventParam(new QtImportIntoNewTmEventParam(tmId));
        }

        removeDialog(param.getDialogId());
      } catch (TmServiceException e) {
        LOG.error(e.getMessage(), e);
        throw new ActionServiceException(CANT_CREATE_LOCAL_TM_VIEWABLE, e, true);
      }
    }
  }

  protected void removeAppResourcesService(AppResourcesService service) {
    // The service is cleared only when the given one is the one held, so removing an older service
    // leaves a newer one in place.
    if (getAppResourcesService().equals(service)) {
      this.setAppResourcesService(null);
    }
  }

  protected void removeTmService(TmService service) {
    // As with the resources service, only a matching service is cleared.
    if (service.equals(getTmService())) {
      this.setTmService(null);
    }
  }
}
