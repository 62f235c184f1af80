package org.brarimex.editor.quicktools.files.analyze;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public abstract class AbstractAnalyzeAddFilesParameter extends AbstractProgressActionParameter {

    /**
     * Null or empty means files are chosen through the native file dialog.
     */
    private List<String> _filePaths;

    public List<String> getFilePaths() {
        return _filePaths;
    }

    /**
     * When file paths are defined, it means the file(s) isn't(are't) selected
     * by file browser.
     */
    public void setFilePaths(List<String> filePaths) {
        _filePaths = filePaths;
    }
}
