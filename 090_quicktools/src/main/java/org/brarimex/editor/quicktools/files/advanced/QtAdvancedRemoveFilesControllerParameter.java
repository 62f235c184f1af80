package org.brarimex.editor.quicktools.files.advanced;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

/**
 * Class stores information about selected rows for removing from advanced card.
 */
public class QtAdvancedRemoveFilesControllerParameter extends AbstractWuiControllerParameter {

    /**
     * Row IDs of the advanced card grid; checkParams rejects both null and empty.
     */
    private List<String> _fileIds;

    public List<String> getFileIds() {
        return _fileIds;
    }

    /**
     * List of selected row IDs for removing.
     */
    public void setFileIds(List<String> fileId) {
        _fileIds = fileId;
    }
}
