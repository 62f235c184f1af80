/*
 * Holds the id of the dialog to update and an optional package file path; an empty path lets a
 * desktop session pick the file through a native dialog.
 */
package org.brarimex.editor.project.importproject.sdlt;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class SelectImportSdltProjectFileParameter extends AbstractProgressActionParameter {
    private String _dialogId;

    private String _filePath;

    public String getDialogId() {
        return _dialogId;
    }

    public String getFilePath() {
        return _filePath;
    }

    public void setDialogId(String dialogId) {
        _dialogId = dialogId;
    }

    public void setFilePath(String filePath) {
        _filePath = filePath;
    }

}
