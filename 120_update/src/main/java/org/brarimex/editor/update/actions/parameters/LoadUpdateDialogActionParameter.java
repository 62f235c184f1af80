/*
 * Mutable holder passed to the action that loads the update dialog, carrying a dialog id and its
 * initial dialog data alongside inherited parameter state. Plain get/set pairs; both fields stay
 * null until set.
 */
package org.brarimex.editor.update.actions.parameters;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class LoadUpdateDialogActionParameter extends AbstractProgressActionParameter {

    private String _dialogId;
    private InitDialogData _initDialogData;

    public LoadUpdateDialogActionParameter() {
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
