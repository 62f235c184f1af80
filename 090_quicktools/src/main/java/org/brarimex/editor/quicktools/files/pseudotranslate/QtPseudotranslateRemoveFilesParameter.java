/*
 * Request body for the remove-files controller: the ids of grid files to remove. The controller
 * rejects a null or empty list.
 */
package org.brarimex.editor.quicktools.files.pseudotranslate;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

public class QtPseudotranslateRemoveFilesParameter extends AbstractWuiControllerParameter {
    
    private List<String> _fileIds;

    public List<String> getFileIds() {
        return _fileIds;
    }

    public void setFileIds(List<String> fileIds) {
        _fileIds = fileIds;
    }
    
}
