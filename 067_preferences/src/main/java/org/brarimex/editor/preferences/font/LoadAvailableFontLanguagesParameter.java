/*
 * Holds the request data for listing addable font languages: the codes already in use and the init
 * data used to open the dialog.
 */
package org.brarimex.editor.preferences.font;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class LoadAvailableFontLanguagesParameter extends AbstractWuiControllerParameter {

    /**
     * When this is null, no language is excluded from the offered list.
     */
    private String[] _currentLanguages;

    private InitDialogData _initDialogData;

    public String[] getCurrentLanguages() {
        return _currentLanguages;
    }

    public InitDialogData getInitDialogData() {
        return _initDialogData;
    }

    public void setCurrentLanguages(String[] currentLanguages) {
        this._currentLanguages = currentLanguages;
    }

    public void setInitDialogData(InitDialogData initDialogData) {
        this._initDialogData = initDialogData;
    }
}
