/*
 * Request for the remove controller, carrying the ids of files to remove. The list is null until
 * setFileIds is called, which checkParams rejects.
 */
package org.brarimex.editor.quicktools.files.bilingualexport;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

public class QtBilingualExportRemoveFilesParameter extends AbstractWuiControllerParameter {

    private List<String> _fileIds;

    public QtBilingualExportRemoveFilesParameter() {
    }

    public List<String> getFileIds() {
        return _fileIds;
    }

    public void setFileIds(List<String> fileIds) {
        this._fileIds = fileIds;
    }

}
