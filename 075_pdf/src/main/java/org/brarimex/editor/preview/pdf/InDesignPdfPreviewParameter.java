/*
 * Mutable parameter bean for an action built on AbstractXliffActionParameter, carrying a document
 * id, a document ordinal and a token through plain getters and setters that check no value.
 */
package org.brarimex.editor.preview.pdf;

import org.brarimex.editor.xliff.commons.actions.AbstractXliffActionParameter;

public class InDesignPdfPreviewParameter extends AbstractXliffActionParameter {

    private String _docId;

    /**
     * A primitive int, so it reads 0 until setDocumentOrdinal is called.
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

    public void setDocumentOrdinal(int documentOrdinal) {
        _documentOrdinal = documentOrdinal;
    }

    public void setToken(String token) {
        _token = token;
    }
}
