/*
 * Mutable parameter bean for the post-creation action: the dialog to close, the ml project id, and
 * whether to open the project afterwards.
 */
package org.brarimex.editor.project.desktop.creation.post;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class PcPostParameter extends AbstractProgressActionParameter {
    private String _dialogId;
    private String _mlProjectId;
    /**
     * A primitive that defaults to false, so the project is not opened unless the caller sets it.
     */
    private boolean _openProjectEnabled;

    public String getDialogId() {
        return _dialogId;
    }

    public String getMlProjectId() {
        return _mlProjectId;
    }

    public boolean isOpenProjectEnabled() {
        return _openProjectEnabled;
    }

    public void setDialogId(String dialogId) {
        _dialogId = dialogId;
    }

    public void setMlProjectId(String mlProjectId) {
        _mlProjectId = mlProjectId;
    }

    public void setOpenProjectEnabled(boolean openProjectEnabled) {
        _openProjectEnabled = openProjectEnabled;
    }
}
