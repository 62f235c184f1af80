/*
 * Mutable holder that pairs a URL string with a flag, both set through setters. The flag starts
 * false and the URL starts null.
 */
package org.brarimex.editor.update.services;

public class DownloadUrlDataResponse {

    private boolean _absolutePathMarker;
    private String _url;

    public String getUrl() {
        return _url;
    }

    public boolean isAbsolutePathMarker() {
        return _absolutePathMarker;
    }

    public void setAbsolutePathMarker(boolean absolutePathMarker) {
        _absolutePathMarker = absolutePathMarker;
    }

    public void setUrl(String url) {
        _url = url;
    }

}
