/*
 * Carries the ids of files to remove from the uniques grid. The controller rejects a null list and
 * an empty one.
 */
package org.brarimex.editor.quicktools.files.populateuniques;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

public class QtPopulateUniquesRemoveUniquesFilesControllerParameter extends AbstractWuiControllerParameter {

    private List<String> _fileIds;

    public List<String> getFileIds() {
        return _fileIds;
    }

    public void setFileIds(List<String> fileIds) {
        _fileIds = fileIds;
    }
}
