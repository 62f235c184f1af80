package org.brarimex.editor.quicktools.glossary.mvc;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

/**
 * The parameter for the
 * org.brarimex.editor.quicktools.glossary.mvc.QtPrepareProjectGlossaryController
 */
public class QtPrepareProjectGlossaryParameter extends AbstractWuiControllerParameter {

    /**
     * Required. The controller rejects the request when this is null.
     */
    private InitDialogData _initDialogData;

    /**
     * Gets {@link InitDialogData}.
     * 
     * @return {@link InitDialogData}
     */
    public InitDialogData getInitDialogData() {
        return _initDialogData;
    }

    /**
     * Sets {@link InitDialogData}.
     * 
     * @param initDialogData
     *            {@link InitDialogData} to set
     */
    public void setInitDialogData(InitDialogData initDialogData) {
        _initDialogData = initDialogData;
    }

}
