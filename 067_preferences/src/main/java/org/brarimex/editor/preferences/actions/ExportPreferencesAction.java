/*
 * Exports editor preferences to a JSON file on disk, run as a long-running action with a progress
 * monitor. checkParameter validates the dialog id and target path first; longProcess then applies
 * the JSON preferences from the parameter to the project manager's dummy configuration item
 * holder, reads those block values back without labels, and writes them to disk. The file holds
 * the preference data together with the branding build id. The branding and transformer services
 * are injected through the add/remove methods and kept in synchronized fields, so they must be
 * bound before longProcess runs.
 */
package org.brarimex.editor.preferences.actions;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.branding.services.BrandingService;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.FileUtils;
import org.brarimex.editor.commons.utils.JSONUtils;
import org.brarimex.editor.commons.utils.StringUtils;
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

public class ExportPreferencesAction extends AbstractWuiAction {

  /**
   * APP_VERSION and RESULT are the only two top-level keys of the written file: RESULT holds the
   * preference data list and APP_VERSION holds the branding build id.
   */
  private static final String APP_VERSION = "appVersion";

  private static final String CREATE_FILE_FAILED = "Create file failed.";

  private static final String DELETE_FILE_FAILED = "Delete file failed.";

  private static final String DIALOG_ID_MUST_BE_SPECIFIED = "dialogId must be specified";

  private static final String ERROR_EXPORTING_PREFERENCES_VIEWABLE = Messages
      .getString("ExportPreferencesAction.1");
  private static final String EXPORT_PREF_PATH_MUST_BE_SPECIFIED = "exportPrefPath must be specified";
  private static final String EXPORT_PREFERENCES_VIEWABLE = Messages
      .getString("ExportPreferencesAction.0");

  private static final String FOLDER_DOESNT_EXIST_VIEWABLE = Messages
      .getString("ExportPreferencesAction.2");

  private static final Logger LOG = LoggerFactory
      .getLogger(ExportPreferencesAction.class);

  /**
   * Extension handed to FileUtils.appendExtension, so the saved file carries it whatever path the
   * user typed.
   */
  private static final String PREF = "pref";

  private static final String RESULT = "result";
  
  protected final static String LOCATION_MUST_BE_SPECIFIED_VIEWABLE = Messages
      .getString("ExportPreferencesAction.3");
  
  protected final static String NO_GROUP_SELECTED_VIEWABLE = Messages
      .getString("ExportPreferencesAction.4");

  private BrandingService _brandingService;

  private PreferencesTransformerService _preferencesTransformerService;

  @Override
  public Class<?> getParameterClass() {
    return ExportPreferencesActionParameter.class;
  }

  /**
   * Looks up the dialog element and closes the export dialog identified by the id that
   * checkParameter already required to be non-empty.
   */
  private void closeExportPreferenceDialog(String dialogId) {
    WuiDialog dialog =
        getWuiElementHolder().getElement(WuiDialog.class);
    atomicCloseDialog(dialog, dialogId);
  }

  /**
   * Reads and writes of both service fields are synchronized, so a binding change on another
   * thread is seen by the action that reads it.
   */
  private synchronized BrandingService getBrandingService() {
    return _brandingService;
  }

  private synchronized PreferencesTransformerService
      getPreferencesTransformerService() {
    return _preferencesTransformerService;
  }

  private ProjectManagerService getProjectManager() {
    return ContextHolder.getContext().getProjectManager();
  }

  /**
   * Builds a two-entry map, replaces any existing file and prints the serialized map as UTF-8; an
   * IOException propagates to longProcess, which turns it into the viewable export error.
   */
  private void saveOnDiscPreferencesData(List<Object> preferencesData,
      String exportPrefPath) throws IOException {
    // The extended path, not the raw parameter, decides which file is deleted and written below.
    exportPrefPath = FileUtils.appendExtension(exportPrefPath, PREF);
    Map<String, Object> map = new HashMap<>();
    map.put(RESULT, preferencesData);
    map.put(APP_VERSION, getBrandingService().getBuildId());

    File exportPrefFile = new File(exportPrefPath);
    // A failed delete is only logged; the FileOutputStream below still opens the existing file and
    // truncates it, so the export continues.
    if (exportPrefFile.exists()) {
      boolean deleted = FileUtils.deleteFile(exportPrefFile.getPath());
      if (!deleted) {
        LOG.error(DELETE_FILE_FAILED);
      }
    }
    // createNewFile returns false when the file still exists, which is only logged; if the file
    // cannot be opened for writing, the FileOutputStream constructor throws the IOException
    // instead.
    boolean created = exportPrefFile.createNewFile();
    if (!created) {
      LOG.error(CREATE_FILE_FAILED);
    }

    // Try-with-resources closes both streams even when printing fails; the PrintStream writes the
    // JSON text in UTF-8.
    try (OutputStream fileOutputStream = new FileOutputStream(exportPrefFile);
        PrintStream printStream = new PrintStream(fileOutputStream, true,
            StandardCharsets.UTF_8);) {
      printStream.print(JSONUtils.putAll(map));
    }
  }

  private synchronized void setBrandingService(
      BrandingService brandingService) {
    _brandingService = brandingService;
  }

  private synchronized void setPreferencesTransformerService(
      PreferencesTransformerService preferencesTransformerService) {
    _preferencesTransformerService = preferencesTransformerService;
  }

  protected void addBrandingService(BrandingService brandingService) {
    setBrandingService(brandingService);
  }

  protected void addPreferencesTransformerService(
      PreferencesTransformerService service) {
    setPreferencesTransformerService(service);
  }

  /**
   * Runs before longProcess. A missing dialog id is rejected with a plain message, while a missing
   * path and a missing parent folder get the viewable messages; the folder message is formatted
   * with the parent path.
   */
  @Override
  protected void checkParameter(Object parameter) throws ActionServiceException {
    ExportPreferencesActionParameter param =
        (ExportPreferencesActionParameter) parameter;
    String dialogId = param.getDialogId();
    if (StringUtils.isEmpty(dialogId)) {
      throw new ActionServiceException(DIALOG_ID_MUST_BE_SPECIFIED);
    }

    String exportPrefPath = param.getExportPrefPath();
    if (StringUtils.isEmpty(exportPrefPath)) {
      LOG.error(EXPORT_PREF_PATH_MUST_BE_SPECIFIED);
      throw new ActionServiceException(LOCATION_MUST_BE_SPECIFIED_VIEWABLE,
          true);
    }

    File file = new File(exportPrefPath);
    // Only the parent folder has to exist; the file itself is replaced later by
    // saveOnDiscPreferencesData.
    if (!file.getParentFile().exists()) {
      throw new ActionServiceException(
          String.format(FOLDER_DOESNT_EXIST_VIEWABLE, file.getParent()), true);
    }
  }

  /**
   * Steps: start the monitor, push the JSON into the dummy holder, fail if no block names came
   * back, read those blocks, write the file, close the dialog, and finish the monitor. The dialog
   * is closed and the monitor finished only after a successful write.
   */
  @Override
  protected void longProcess(ProgressActionData progressActionData)
      throws ActionServiceException {
    ExportPreferencesActionParameter param =
        (ExportPreferencesActionParameter) progressActionData.getActionParam();
    try {
      ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
      notifyStart(progressActionData);
      monitor.started(EXPORT_PREFERENCES_VIEWABLE);

      JsonObject jsonObject = param.getJsonPreferences();
      // The dummy holder is the target of the update, so the parameter's JSON is staged there and
      // then read back in the stored form.
      UpdatableConfigurationItemHolder dummyItemHolder =
          getProjectManager().getDummyConfigurationItemHolder();
      TransformerUpdatePreferencesConfiguration updateConfig =
          new TransformerUpdatePreferencesConfiguration(jsonObject,
              PreferencesType.DUMMY, dummyItemHolder);
      PreferencesUpdateResult updateResult =
          getPreferencesTransformerService().updatePreferences(updateConfig);

      TransformerGetPreferencesConfiguration getPreferencesConfig =
          TransformerGetPreferencesConfiguration
              .prepareConfigWithoutOpenedProjectData(PreferencesType.DUMMY,
                  dummyItemHolder);

      // An update that reports no block names means the user picked no preference group, so
      // nothing is written and the viewable no-group message is thrown.
      if (CollectionUtils.isEmpty(updateResult.getPreferenceBlockNames())) {
        throw new ActionServiceException(NO_GROUP_SELECTED_VIEWABLE, true);
      }
      List<Object> preferencesData =
          getPreferencesTransformerService().getPreferencesWithoutLabels(
              getPreferencesConfig, updateResult.getPreferenceBlockNames());

      // The IOException is logged with its stack trace, and the user gets only the generic
      // viewable export error.
      try {
        saveOnDiscPreferencesData(preferencesData, param.getExportPrefPath());
      } catch (IOException e) {
        LOG.error(e.getMessage(), e);
        throw new ActionServiceException(ERROR_EXPORTING_PREFERENCES_VIEWABLE,
            true);
      }

      // Reached only after the file is written, so on any failure the export dialog stays open.
      closeExportPreferenceDialog(param.getDialogId());
      monitor.finished();
    } catch (PreferencesTransformerException e) {
      LOG.error(e.getMessage(), e);
      throw new ActionServiceException(e.getMessage(), true);
    }
  }

  /**
   * Clears the field only when the given instance equals the bound one, so removing an older
   * instance does not drop a newer binding.
   */
  protected void removeBrandingService(BrandingService brandingService) {
    if (brandingService.equals(getBrandingService())) {
      setBrandingService(null);
    }
  }

  protected void removePreferencesTransformerService(
      PreferencesTransformerService service) {
    if (service.equals(getPreferencesTransformerService())) {
      setPreferencesTransformerService(null);
    }
  }
}
