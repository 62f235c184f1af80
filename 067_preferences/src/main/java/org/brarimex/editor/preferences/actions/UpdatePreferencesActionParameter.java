/*
 * Carries the data for a preferences update run as a progress action: the id of the originating
 * dialog, the preferences as a JSON object, and the preferences type as a string.
 */
package org.brarimex.editor.preferences.actions;

import com.google.gson.JsonObject;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class UpdatePreferencesActionParameter extends AbstractProgressActionParameter {

    private String _dialogId;

    /**
     * The setter stores the given JsonObject reference as is, so later changes to that object show
     * through the getter.
     */
    private JsonObject _jsonPreferences;

    /**
     * This is a plain string, and nothing here checks it against any set of known types.
     */
    private String _preferencesType;

    public String getDialogId() {
        return _dialogId;
    }

    public JsonObject getJsonPreferences() {
        return _jsonPreferences;
    }

    public String getPreferencesType() {
        return _preferencesType;
    }

    public void setDialogId(String dialogId) {
        _dialogId = dialogId;
    }

    public void setJsonPreferences(JsonObject jsonPreferences) {
        _jsonPreferences = jsonPreferences;
    }

    public void setPreferencesType(String preferencesType) {
        _preferencesType = preferencesType;
    }

}
