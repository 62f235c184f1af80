/*
 * Carries the grid file ids to remove; the controller rejects a null list and an empty one with
 * different messages.
 */
package org.brarimex.editor.quicktools.files.cleanup;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

public class QtCleanupRemoveFilesParameter
        extends AbstractWuiControllerParameter {

    private List<String> _fileIds;

    public List<String> getFileIds() {

        return _fileIds;
    }

    public void setFileIds(final List<String> fileIds) {

        _fileIds = fileIds;
    }
}
