/*
 * Mutable holder pairing a file identifier with a filter identifier; both are plain strings, null
 * until set, and nothing here checks them.
 */
package org.brarimex.editor.project.desktop.creation.ui.model;

public class PcSourceFileDataParameter {

    private String fileId;
    private String filterId;

    public String getFileId() {
        return fileId;
    }

    public String getFilterId() {
        return filterId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setFilterId(String filterId) {
        this.filterId = filterId;
    }

}
