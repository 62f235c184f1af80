/*
 * Holds the requested image path that the live HTML image download service reads.
 */
package org.brarimex.editor.preview.ms.html;

public class LiveHtmlImageFileDownloadParameters {

    private String _path;

    public String getPath() {
        return _path;
    }

    public void setPath(String path) {
        _path = path;
    }

}
