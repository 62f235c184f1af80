/*
 * Holds the request data for adding font languages: the id of the dialog to close and the locale
 * codes to add.
 */
package org.brarimex.editor.preferences.font;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

public class AddNewLanguagePreferencesParameter extends AbstractWuiControllerParameter {

    private String _dialogId;

    /**
     * Each entry is passed to Locale.makeLocale in array order, and the array is stored by
     * reference.
     */
    private String[] _locales;

    public String getDialogId() {
        return _dialogId;
    }

    public String[] getLocales() {
        return _locales;
    }

    public void setDialogId(String dialogId) {
        this._dialogId = dialogId;
    }

    public void setLocales(String[] locales) {
        _locales = locales;
    }
}
