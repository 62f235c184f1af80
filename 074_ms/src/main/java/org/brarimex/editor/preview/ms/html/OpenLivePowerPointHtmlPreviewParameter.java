/*
 * Carries the action's inputs: the registry doc id, the subdocument ordinal, and the token passed
 * on to the remote source lookup.
 */
package org.brarimex.editor.preview.ms.html;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class OpenLivePowerPointHtmlPreviewParameter extends AbstractProgressActionParameter {
    private String _docId;

    /**
     * Used only when the document contains subdocuments; otherwise the whole document is
     * previewed.
     */
    private int _documentOrdinal;

    private String _token;

    public OpenLivePowerPointHtmlPreviewParameter() {
        super();
    }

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
