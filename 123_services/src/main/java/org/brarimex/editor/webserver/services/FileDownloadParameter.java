package org.brarimex.editor.webserver.services;

/**
 * Parameter of the file download command: the id under which a FileHolder was registered.
 */
public class FileDownloadParameter {

    private String _safeFileDownloadId;

    /**
     * Lets an instance be built from the request and then filled through the setter.
     */
    public FileDownloadParameter() {
    }

    public FileDownloadParameter(String safeFileDownloadId) {
        _safeFileDownloadId = safeFileDownloadId;
    }

    public String getSafeFileDownloadId() {
        return _safeFileDownloadId;
    }

    public void setSafeFileDownloadId(String safeFileDownloadId) {
        _safeFileDownloadId = safeFileDownloadId;
    }
}
