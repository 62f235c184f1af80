/*
 * Request data for adding reference files: explicit file paths or one ";"-joined string, and
 * whether an empty list should open a directory dialog instead of a multi-file dialog.
 */
package org.brarimex.editor.project.actions.files;

import org.brarimex.editor.project.actions.commons.AbstractProjectActionParameter;

public class AddReferenceFilesParameter extends AbstractProjectActionParameter {

    private boolean _addDirectory;
    /**
     * Null or empty means the files are chosen through a native dialog on desktop and are rejected
     * otherwise.
     */
    private String[] _filePaths;

    public String[] getFilePaths() {
        return _filePaths;
    }

    public boolean isAddDirectory() {
        return _addDirectory;
    }

    public void setAddDirectory(boolean addDirectory) {
        _addDirectory = addDirectory;
    }

    public void setFilePaths(String[] filePaths) {
        _filePaths = filePaths;
    }
}
