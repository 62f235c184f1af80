/*
 * Imports preferences from a JSON file into the open preferences dialog as a long-running action.
 * checkParameter requires a dialog id, an existing file and at least one selected block.
 * longProcess reads the file as UTF-8, applies only the selected blocks to the dummy configuration
 * item holder, and reads those blocks back without labels. It then closes the import dialog and
 * updates the preferences dialog with the result under the "preferences" key. The transformer
 * service must be bound through addPreferencesTransformerService before longProcess runs.
 */
package org.brarimex.editor.preferences.actions;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.JSONUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.preferences.services.PreferencesTransformerException;
import org.brarimex.editor.preferences.services.PreferencesTransformerService;
import org.brarimex.editor.preferences.services.PreferencesType;
import org.brarimex.editor.preferences.services.PreferencesUpdateResult;
import org.brarimex.editor.preferences.services.TransformerGetPreferencesConfiguration;
import org.brarimex.editor.preferences.services.TransformerUpdatePreferencesConfiguration;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportPreferencesAction extends AbstractWuiAction {

  private static final String DIALOG_ID_MUST_BE_SPECIFIED =
      "dialogId must be specified";

  private static final String IMPORT_PREF_PATH_MUST_BE_SPECIFIED =
      "importPrefPath must be specified";

  private static final String IMPORT_PREFERENCES =
      Messages.getString("ImportPreferencesAction.0");

  private static final Logger LOG = LoggerFactory
      .getLogger(ImportPreferencesAction.class);

  /**
   * Key under which the read-back preference list is sent to the preferences dialog.
   */
  private static final String PREFERENCES = "preferences";

  protected final static String LOCATION_MUST_BE_SPECIFIED_VIEWABLE = Messages
      .getString("ImportPreferencesAction.2");

  protected final static String NO_GROUP_SELECTED_VIEWABLE =
      Messages.getString("ImportPreferencesAction.4");

  protected final static String UNEXISTING_FILE_VIEWABLE =
      Messages.getString("ImportPreferencesAction.3");

  private PreferencesTransformerService _preferencesTransformerService;

  @Override
  public Class<?> getParameterClass() {
    return ImportPreferencesActionParameter.class;
  }

  private void closeImportPreferenceDialog(String dialogId) {
    WuiDialog dialog =
        getWuiElementHolder().getElement(WuiDialog.class);
    atomicCloseDialog(dialog, dialogId);
  }

  private synchronized PreferencesTransformerService
      getPreferencesTransformerService() {
    return _preferencesTransformerService;
  }

  private ProjectManagerService getProjectManager() {
    return ContextHolder.getContext().getProjectManager();
  }

  /**
   * Reads the whole file into a string as UTF-8 and parses it with JSONUtils; the stream is closed
   * by try-with-resources on success or failure.
   */
  private JsonObject loadPreferencesData(String importPath)
      throws IOException {
    try (
        FileInputStream inputStream = new FileInputStream(importPath);) {
      String json =
          IOUtils.toString(inputStream, StandardCharsets.UTF_8);
      return JSONUtils.jsonObjectFromObject(json);
    }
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
   * Uses commons-lang StringUtils.isEmpty, which is true only for null or "". A path of " "
   * therefore passes this check and is then rejected by the existence check, unless such a file
   * exists.
   */
  @Override
  protected void checkParameter(Object parameter) throws ActionServiceException {
    ImportPreferencesActionParameter param =
        (ImportPreferencesActionParameter) parameter;
    String dialogId = param.getDialogId();
    if (StringUtils.isEmpty(dialogId)) {
      throw new ActionServiceException(DIALOG_ID_MUST_BE_SPECIFIED);
    }

    String importPrefPath = param.getImportPrefPath();
    if (StringUtils.isEmpty(importPrefPath)) {
      LOG.error(IMPORT_PREF_PATH_MUST_BE_SPECIFIED);
      throw new ActionServiceException(LOCATION_MUST_BE_SPECIFIED_VIEWABLE,
          true);
    }

    File file = new File(importPrefPath);
    if (!file.exists()) {
      throw new ActionServiceException(
          String.format(UNEXISTING_FILE_VIEWABLE, importPrefPath), true);
    }
    // A null list and an empty list are both rejected, so longProcess always passes at least one
    // block name to updatePreferences.
    List<String> blockForImport = param.getBlocksForImport();
    if (blockForImport == null || blockForImport.isEmpty()) {
      throw new ActionServiceException(NO_GROUP_SELECTED_VIEWABLE, true);
    }
  }

  /**
   * Order matters: the file is loaded, applied to the dummy holder for the selected blocks, and
   * read back for the block names the update reports. Only then is the import dialog closed and
   * the preferences dialog refreshed with the read-back data.
   */
  @Override
  protected void longProcess(ProgressActionData progressActionData)
      throws ActionServiceException {
    ImportPreferencesActionParameter param =
        (ImportPreferencesActionParameter) progressActionData.getActionParam();
    try {
      ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
      notifyStart(progressActionData);
      monitor.started(IMPORT_PREFERENCES);

      JsonObject jsonObject;
      // A read or parse IOException is wrapped without the viewable flag and without logging here,
      // unlike the transformer errors caught below.
      try {
        jsonObject = loadPreferencesData(param.getImportPrefPath());
      } catch (IOException e) {
        throw new ActionServiceException(e);
      }

      UpdatableConfigurationItemHolder dummyItemHolder =
          getProjectManager().getDummyConfigurationItemHolder();
      // The second argument limits the update to the user's selected blocks, and the returned
      // block names decide which blocks are read back.
      PreferencesUpdateResult updateResult =
          getPreferencesTransformerService().updatePreferences(
              new TransformerUpdatePreferencesConfiguration(jsonObject,
                  PreferencesType.DUMMY, dummyItemHolder),
              param.getBlocksForImport());
      List<Object> preferencesData =
          getPreferencesTransformerService().getPreferencesWithoutLabels(
              TransformerGetPreferencesConfiguration
                  .prepareConfigWithoutOpenedProjectData(PreferencesType.DUMMY,
                      dummyItemHolder),
              updateResult.getPreferenceBlockNames());

      // The import dialog is closed first, then the preferences dialog is updated with its
      // PREFERENCES init data and a one-entry map holding the read-back list.
      closeImportPreferenceDialog(param.getDialogId());
      InitDialogData initDialogData = getInitDialogDataCollector()
          .getInitDialogData(FrequentDialog.PREFERENCES);
      WuiDialog dialog =
          getWuiElementHolder().getElement(WuiDialog.class);
      Map<String, Object> result = new HashMap<>();
      result.put(PREFERENCES, preferencesData);
      atomicUpdateDialog(dialog, result, initDialogData);
    } catch (PreferencesTransformerException e) {
      LOG.error(e.getMessage(), e);
      throw new ActionServiceException(e.getMessage(), true);
    }
  }

  /**
   * Unbinds only when the given service equals the bound one, so removing a stale instance leaves
   * the current binding in place.
   */
  protected void removePreferencesTransformerService(
      PreferencesTransformerService service) {
    if (service.equals(getPreferencesTransformerService())) {
      setPreferencesTransformerService(null);
    }
  }
}
