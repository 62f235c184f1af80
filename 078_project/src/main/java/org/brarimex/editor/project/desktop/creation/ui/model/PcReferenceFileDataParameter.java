/*
 * Mutable holder for a single file identifier, which stays null until setFileId is called.
 */
package org.brarimex.editor.project.desktop.creation.ui.model;

public class PcReferenceFileDataParameter {

    private String fileId;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }
}
