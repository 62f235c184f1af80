/*
 * Mutable holder for merge options, filled through setters and read by MergeXliffServiceImpl,
 * which validates it and copies each value into its own configuration keys. Nothing is checked
 * here: fields start as null or false, and setFiles keeps the caller's list reference, so changes
 * made to that list before merge runs are seen by the merge.
 */
package org.brarimex.editor.quicktools.xliff.tools;

import java.util.List;

public class MergeServiceConfiguration {

    private List<String> _files;
    /**
     * Optional output directory; when non-empty it must name an existing directory, or merge
     * rejects the request.
     */
    private String _customLocation;
    private String _subfolderName;
    private boolean _createNewMerged;
    /**
     * Optional directory, checked the same way as the custom location before merging.
     */
    private String _masterFilesDirectory;

    public String getCustomLocation() {
        return _customLocation;
    }

    public List<String> getFiles() {
        return _files;
    }

    public String getSubfolderName() {
        return _subfolderName;
    }

    public boolean isCreateNewMerged() {
        return _createNewMerged;
    }

    public void setCreateNewMerged(boolean createNewMerged) {
        _createNewMerged = createNewMerged;
    }

    public void setCustomLocation(String customLocation) {
        _customLocation = customLocation;
    }

    public void setFiles(List<String> files) {
        _files = files;
    }

    public void setSubfolderName(String subfolderName) {
        _subfolderName = subfolderName;
    }

    public String getMasterFilesDirectory() {
        return _masterFilesDirectory;
    }

    public void setMasterFilesDirectory(String masterFilesDirectory) {
        _masterFilesDirectory = masterFilesDirectory;
    }
}
