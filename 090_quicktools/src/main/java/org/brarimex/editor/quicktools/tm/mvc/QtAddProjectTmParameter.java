/*
 * Holds the request inputs for copying a project's TMs: the Ml project id and the id of the dialog
 * to close. The controller requires both to be non-empty.
 */
package org.brarimex.editor.quicktools.tm.mvc;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

public class QtAddProjectTmParameter extends AbstractWuiControllerParameter {

    private String _dialogId;

    private String _mlProjectId;

    public String getDialogId() {
        return _dialogId;
    }

    public String getMlProjectId() {
        return _mlProjectId;
    }

    public void setDialogId(String dialogId) {
        _dialogId = dialogId;
    }

    public void setMlProjectId(String mlProjectId) {
        _mlProjectId = mlProjectId;
    }

}
