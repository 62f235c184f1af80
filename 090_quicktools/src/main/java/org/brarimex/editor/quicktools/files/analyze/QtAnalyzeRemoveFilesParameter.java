/*
 * Request parameter holding the ids of files to remove from the Analyze grid;
 * QtAnalyzeRemoveFilesController reads it and rejects null or empty lists.
 */
package org.brarimex.editor.quicktools.files.analyze;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

public class QtAnalyzeRemoveFilesParameter extends AbstractWuiControllerParameter {

    private List<String> _fileIds;

    public List<String> getFileIds() {
        return _fileIds;
    }

    public void setFileIds(List<String> fileIds) {
        _fileIds = fileIds;
    }
}
