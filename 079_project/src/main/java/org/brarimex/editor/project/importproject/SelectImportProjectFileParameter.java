/*
 * Carries the input of the select-import-file action: the id of the dialog to update, and an
 * optional package path. When the path is empty, a desktop session asks the user for the file
 * through a file dialog instead.
 */
package org.brarimex.editor.project.importproject;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class SelectImportProjectFileParameter extends AbstractProgressActionParameter {

    private String _dialogId;
    private String _filePath;

    public String getDialogId() {

        return _dialogId;
    }

    public String getFilePath() {

        return _filePath;
    }

    public void setDialogId(String dialogId) {

        this._dialogId = dialogId;
    }

    public void setFilePath(String filePath) {

        this._filePath = filePath;
    }
}
