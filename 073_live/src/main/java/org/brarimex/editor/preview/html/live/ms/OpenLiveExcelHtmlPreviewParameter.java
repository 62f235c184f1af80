/*
 * Mutable holder for a document id, an int ordinal and a token, passed as a progress-action
 * parameter. Each setter stores its argument as given, and each getter returns the stored value
 * unchanged.
 */
package org.brarimex.editor.preview.html.live.ms;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class OpenLiveExcelHtmlPreviewParameter extends AbstractProgressActionParameter {

    private String _docId;

    /**
     * Stays 0 until setDocumentOrdinal is called, and no range check is applied.
     */
    private int _documentOrdinal;

    private String _token;

    public String getDocId() {
        return _docId;
    }

    public int getDocumentOrdinal() {
        return _documentOrdinal;
    }

    public String getToken() {
        return _token;
    }

    public void setDocId(String docId) {
        _docId = docId;
    }

    public void setDocumentOrdinal(int indexOrdinal) {
        _documentOrdinal = indexOrdinal;
    }

    public void setToken(String token) {
        _token = token;
    }
}
