/*
 * Mutable parameter bean for adding reference files: the candidate paths, the ids already in the
 * dialog that are used for the duplicate check, and whether the chooser should pick directories.
 */
package org.brarimex.editor.project.desktop.creation.reference.files;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class PcAddReferenceFileActionParameter extends AbstractProgressActionParameter {
    /**
     * Chooses between the directory chooser and the multi-file chooser; it matters only when no
     * file paths are given.
     */
    private boolean _addDirectories;
    private String[] _alreadyAddedFileIds;
    /**
     * Null or empty leads to the native chooser in desktop mode; a single entry may hold several
     * paths separated by ';'.
     */
    private String[] _filePaths;

    public String[] getAlreadyAddedFileIds() {
        return _alreadyAddedFileIds;
    }

    public String[] getFilePaths() {
        return _filePaths;
    }

    public boolean isAddDirectories() {
        return _addDirectories;
    }

    public void setAddDirectories(boolean addDirectories) {
        _addDirectories = addDirectories;
    }

    public void setAlreadyAddedFileIds(String[] alreadyAddedFileIds) {
        _alreadyAddedFileIds = alreadyAddedFileIds;
    }

    public void setFilePaths(String[] filePaths) {
        _filePaths = filePaths;
    }
}
