/*
 * Mutable holder passed to an update action, pairing a dialog id with its initial dialog data on
 * top of the inherited parameter state. Both fields start null and are only set through the
 * setters.
 */
package org.brarimex.editor.update.actions.parameters;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

@Deprecated
public class CheckForUpdateAvailabilityActionParameter extends AbstractProgressActionParameter {

    /**
     * Stays null until setDialogId is called, and no check rejects a null or empty id.
     */
    private String _dialogId;
    private InitDialogData _initDialogData;

    public CheckForUpdateAvailabilityActionParameter() {
    }

    public String getDialogId() {
        return _dialogId;
    }

    public InitDialogData getInitDialogData() {
        return _initDialogData;
    }

    public void setDialogId(String dialogId) {
        _dialogId = dialogId;
    }

    public void setInitDialogData(InitDialogData initDialogData) {
        _initDialogData = initDialogData;
    }
}
