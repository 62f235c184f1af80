/*
 * Saves preferences edited in the preferences dialog as a long-running action. longProcess maps
 * the parameter's type string to a PreferencesType, picks the matching configuration item holder,
 * builds an update configuration, and runs updatePreferences on the transformer service. It then
 * closes the dialog and shows any per-item errors as a single warning message. Only the USER and
 * DEFAULT types are supported; any other type ends in an ActionServiceException. The transformer
 * service is bound through addPreferencesTransformerService and read under synchronization.
 */
package org.brarimex.editor.preferences.actions;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Objects;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.services.ViewableException;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.preferences.services.PreferencesTransformerException;
import org.brarimex.editor.preferences.services.PreferencesTransformerService;
import org.brarimex.editor.preferences.services.PreferencesType;
import org.brarimex.editor.preferences.services.PreferencesUpdateResult;
import org.brarimex.editor.preferences.services.TransformerDefaultConfigurationItemHolder;
import org.brarimex.editor.preferences.services.TransformerErrorMessageHolder;
import org.brarimex.editor.preferences.services.TransformerUpdatePreferencesConfiguration;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdatePreferencesAction extends AbstractWuiAction {

  private static final Logger LOG = LoggerFactory
      .getLogger(UpdatePreferencesAction.class);

  private static final String UPDATING_PREFERENCES_VIEWABLE = Messages
      .getString("UpdatePreferencesAction.0");

  protected final static String ERRORS_SAVING_PREFERENCES_VIEWABLE = Messages
      .getString("UpdatePreferencesAction.1");

  private PreferencesTransformerService _preferencesTransformerService;

  @Override
  public Class<?> getParameterClass() {
    return UpdatePreferencesActionParameter.class;
  }

  private void closePreferenceDialog(
      UpdatePreferencesActionParameter params) {
    WuiDialog dialog =
        getWuiElementHolder().getElement(WuiDialog.class);
    String dialogId = params.getDialogId();
    atomicCloseDialog(dialog, dialogId);
  }

  private synchronized PreferencesTransformerService
      getPreferencesTransformerService() {
    return _preferencesTransformerService;
  }

  /**
   * A null type is logged and treated as USER. Any other string goes through
   * PreferencesType.valueOf, which throws IllegalArgumentException for a name that is not a
   * constant, for example "user" in lower case.
   */
  private PreferencesType getPreferencesType(String preferencesTypeString) {
    if (preferencesTypeString == null) {
      LOG.error("Preferences type is null!");
      return PreferencesType.USER;
    }
    return PreferencesType.valueOf(preferencesTypeString);
  }

  private ProjectManagerService getProjectManager() {
    return ContextHolder.getContext().getProjectManager();
  }

  /**
   * Appends the message of each non-null error followed by "<br/>", so errors "A" and "B" give
   * "A<br/>B<br/>". An empty list gives an empty builder, which longProcess reads as no errors.
   */
  private StringBuilder prepareErrorMessageBuilder(
      List<TransformerErrorMessageHolder> errors) {
    StringBuilder errorMessageBuilder = new StringBuilder();
    if (!errors.isEmpty()) {
      errors.stream().filter(Objects::nonNull).forEach(error -> {
        errorMessageBuilder.append(error.getErrorMessage());
        errorMessageBuilder.append("<br/>");
      });
    }
    return errorMessageBuilder;
  }

  /**
   * USER updates also carry the opened project and the active Bl projects through
   * prepareConfigWithOpenedProjectData. DEFAULT uses the plain constructor with only the JSON, the
   * type and the holder.
   */
  private TransformerUpdatePreferencesConfiguration prepareUpdateConfig(
      UpdatePreferencesActionParameter params, JsonObject jsonObject) {
    PreferencesType prefType = getPreferencesType(params.getPreferencesType());
    ProjectManagerService projectManager = getProjectManager();
    UpdatableConfigurationItemHolder wrappedItemHolder =
        provideWrappedItemHolder(prefType, projectManager);
    TransformerUpdatePreferencesConfiguration config;
    if (prefType == PreferencesType.USER) {
      config =
          TransformerUpdatePreferencesConfiguration.prepareConfigWithOpenedProjectData(
              jsonObject, prefType, wrappedItemHolder,
              projectManager.getOpenedMlProject(),
              projectManager.getActiveBlProjects());
    } else {
      config = new TransformerUpdatePreferencesConfiguration(jsonObject,
          prefType, wrappedItemHolder);
    }
    return config;
  }

  /**
   * USER writes into the opened project. DEFAULT wraps the current application holder and the
   * default holder in one TransformerDefaultConfigurationItemHolder, so a single update reaches
   * both.
   */
  private UpdatableConfigurationItemHolder provideWrappedItemHolder(
      PreferencesType prefType, ProjectManagerService projectManager) {
    UpdatableConfigurationItemHolder providedItemHolder;
    switch (prefType) {
      case USER:
        providedItemHolder = projectManager.getOpenedMlProject();
        break;
      case DEFAULT:
        UpdatableConfigurationItemHolder mlBlItemHolder =
            projectManager.getDefaultConfigurationItemHolder();
        UpdatableConfigurationItemHolder applicationItemHolder =
            projectManager.getCurrentApplicationConfigurationItemHolder();
        providedItemHolder = new TransformerDefaultConfigurationItemHolder(
            applicationItemHolder, mlBlItemHolder);
        break;
      // Any other type, including DUMMY, is rejected here before the transformer service is
      // called.
      default:
        throw new ActionServiceException("unsupported preferencesType: " + prefType);
    }
    return providedItemHolder;
  }

  private synchronized void setPreferencesTransformerService(
      PreferencesTransformerService preferencesTransformerService) {
    _preferencesTransformerService = preferencesTransformerService;
  }

  protected void addPreferencesTransformerService(
      PreferencesTransformerService service) {
    setPreferencesTransformerService(service);
  }

  /**
   * No checks are made here; a missing type is handled later by falling back to USER, and a bad
   * type fails in longProcess.
   */
  @Override
  protected void checkParameter(Object parameter) throws ActionServiceException {}

  @Override
  protected void longProcess(ProgressActionData progressActionData)
      throws ActionServiceException {
    UpdatePreferencesActionParameter params =
        (UpdatePreferencesActionParameter) progressActionData.getActionParam();
    try {
      ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
      notifyStart(progressActionData);
      monitor.started(UPDATING_PREFERENCES_VIEWABLE);
      // Start time is used only by the trace log below to report how long the update took.
      long start = System.currentTimeMillis();

      JsonObject jsonObject = params.getJsonPreferences();
      if (LOG.isDebugEnabled()) {
        LOG.debug("Updated preferences {}", jsonObject);
      }

      TransformerUpdatePreferencesConfiguration config =
          prepareUpdateConfig(params, jsonObject);
      PreferencesUpdateResult updatePreferencesResult =
          getPreferencesTransformerService().updatePreferences(config);

      if (LOG.isTraceEnabled()) {
        LOG.trace(
            String.format("Preferences updated in %dms", System.currentTimeMillis() - start));
      }
      // The dialog closes once the update returns, even when it reported errors; those errors are
      // shown afterwards as a warning rather than thrown.
      closePreferenceDialog(params);
      List<TransformerErrorMessageHolder> errors =
          updatePreferencesResult.getErrors();
      StringBuilder errorMessageBuilder = prepareErrorMessageBuilder(errors);
      // A non-empty builder means at least one non-null error was reported, so a single warning
      // dialog lists all of them separated by line breaks.
      if (errorMessageBuilder.length() > 0) {
        displaySimpleMessage(progressActionData,
            WuiMessageDialogParam.DialogType.WARNING,
            ERRORS_SAVING_PREFERENCES_VIEWABLE, errorMessageBuilder.toString());
      }
    } catch (PreferencesTransformerException e) {
      // Only the localized message is logged; the exception is then passed on as a
      // ViewableException inside an ActionServiceException.
      LOG.error("Error updating preferences:{}", e.getLocalizedMessage());
      throw new ActionServiceException((ViewableException) e);
    }
  }

  /**
   * Clears the binding only for the same instance, so a late removal of an old service does not
   * unbind its replacement.
   */
  protected void removePreferencesTransformerService(
      PreferencesTransformerService service) {
    if (service.equals(getPreferencesTransformerService())) {
      setPreferencesTransformerService(null);
    }
  }
}
