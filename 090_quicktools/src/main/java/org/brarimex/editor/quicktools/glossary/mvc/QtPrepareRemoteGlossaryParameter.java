package org.brarimex.editor.quicktools.glossary.mvc;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

/**
 * The parameter for the
 * org.brarimex.editor.quicktools.glossary.mvc.QtPrepareRemoteGlossaryController
 *
 */
public class QtPrepareRemoteGlossaryParameter extends AbstractWuiControllerParameter {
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
     *            the {@link InitDialogData} to set
     */
    public void setInitDialogData(InitDialogData initDialogData) {
        _initDialogData = initDialogData;
    }
}
