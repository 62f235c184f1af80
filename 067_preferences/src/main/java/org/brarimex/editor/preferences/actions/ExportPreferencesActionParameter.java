/*
 * Carries the export request from the client: the id of the dialog to close, the target file path,
 * and the preferences as a JSON object that longProcess stages in the dummy holder.
 */
package org.brarimex.editor.preferences.actions;

import com.google.gson.JsonObject;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class ExportPreferencesActionParameter
    extends AbstractProgressActionParameter {

  private String _dialogId;

  private String _exportPrefPath;

  /**
   * Preference values to export, applied through updatePreferences before being read back.
   */
  private JsonObject _jsonPreferences;

  public String getDialogId() {
    return _dialogId;
  }

  public String getExportPrefPath() {
    return _exportPrefPath;
  }

  public JsonObject getJsonPreferences() {
    return _jsonPreferences;
  }

  public void setDialogId(String dialogId) {
    _dialogId = dialogId;
  }

  public void setExportPrefPath(String exportPrefPath) {
    _exportPrefPath = exportPrefPath;
  }

  public void setJsonPreferences(JsonObject jsonPreferences) {
    _jsonPreferences = jsonPreferences;
  }
}
