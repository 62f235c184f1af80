/*
 * Holds what AddSourceFilesDialogAction reads: the id of the dialog to close, which checkParameter
 * requires to be non-empty, and the FileFilterGroupItem array that longProcess converts into
 * detection data.
 */
package org.brarimex.editor.project.desktop.actions.files;

import org.brarimex.editor.project.actions.commons.AbstractProjectActionParameter;
import org.brarimex.editor.project.commons.FileFilterGroupItem;

public class AddSourceFilesDialogParameter extends AbstractProjectActionParameter {

    private String dialogId;

    private FileFilterGroupItem[] _files;

    public String getDialogId() {
        return dialogId;
    }

    public FileFilterGroupItem[] getFiles() {
        return _files;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public void setFiles(FileFilterGroupItem[] files) {
        _files = files;
    }
}
