/*
 * Base request data for preferences requests, holding the preferences type as a string that is not
 * parsed here.
 */
package org.brarimex.editor.preferences.mvc;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

public class AbstractPreferencesParameter extends AbstractWuiControllerParameter {

    private String _preferencesType;

    public String getPreferencesType() {
        return _preferencesType;
    }

    public void setPreferencesType(String preferencesType) {
        this._preferencesType = preferencesType;
    }
}
