/*
 * Adds a file type and a starting location to the file dialog parameters; an empty location makes
 * the action fall back to getSavedPath.
 */
package org.brarimex.editor.nativedialogs.commons;

public class AbstractSingleFileDialogActionParam extends AbstractNativeFileDialogActionParam {

    private String _fileType;

    private String _location;

    public String getFileType() {
        return _fileType;
    }

    public String getLocation() {
        return _location;
    }

    public void setFileType(String fileType) {
        _fileType = fileType;
    }

    public void setLocation(String location) {
        _location = location;
    }
}
