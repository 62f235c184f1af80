/*
 * Carries the input paths for the add-files actions; a null or empty list sends the action to
 * getFilesUsingDialog instead.
 */
package org.brarimex.editor.quicktools.files.segmentchanges;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public abstract class AbstractSegmentChangesAddFilesParameter extends AbstractProgressActionParameter {

    private List<String> _filePaths;

    public List<String> getFilePaths() {
        return _filePaths;
    }

    public void setFilePaths(List<String> filePaths) {
        _filePaths = filePaths;
    }

}
