/*
 * Holds the file-system path of the image that ImageFileDownloadService serves.
 */
package org.brarimex.editor.webserver.services.impl;

public class ImageFileDownloadParameters {

    private String _path;

    public String getPath() {
        return _path;
    }

    public void setPath(String path) {
        _path = path;
    }
}
