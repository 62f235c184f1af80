/*
 * Request parameter for the reuse-project glossary dialog, carrying the InitDialogData that the
 * controller requires to be non-null and passes into its model.
 */
package org.brarimex.editor.glossary.desktop.controllers;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class LoadReuseProjectGlossaryDialogParameter extends AbstractWuiControllerParameter {

    private InitDialogData _initDialogData;

    public InitDialogData getInitDialogData() {
        return _initDialogData;
    }

    public void setInitDialogData(InitDialogData initDialogData) {
        _initDialogData = initDialogData;
    }
}
