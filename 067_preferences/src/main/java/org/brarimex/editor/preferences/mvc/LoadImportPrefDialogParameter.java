/*
 * Carries the init data that names and describes the import preferences dialog;
 * LoadImportPrefDialogController requires it to be non-null.
 */
package org.brarimex.editor.preferences.mvc;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class LoadImportPrefDialogParameter extends AbstractWuiControllerParameter {

    private InitDialogData _initDialogData;
    
    public InitDialogData getInitDialogData() {
        return _initDialogData;
    }
    
    public void setInitDialogData(InitDialogData initDialogData) {
        _initDialogData = initDialogData;
    }
}
