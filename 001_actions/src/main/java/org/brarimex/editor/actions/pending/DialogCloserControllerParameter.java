/*
 * Holds the id of the dialog that DialogCloserController closes on the shared WuiDialog element.
 */
package org.brarimex.editor.actions.pending;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

public class DialogCloserControllerParameter extends
        AbstractWuiControllerParameter {

    private String _dialogId;

    public String getDialogId() {
        return _dialogId;
    }

    public void setDialogId(String dialogId) {
        _dialogId = dialogId;
    }
}
