/*
 * Mutable parameter bean for the Office PDF preview action; checkParameter requires a non-empty
 * docId.
 */
package org.brarimex.editor.preview.pdf;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class OfficePdfPreviewParameter extends AbstractProgressActionParameter {

    private String _docId;

    /**
     * Passed to the restrictive resources lookup when the source file has to be resolved remotely.
     */
    private String _token;

    public String getDocId() {
        return _docId;
    }

    public String getToken() {
        return _token;
    }

    public void setDocId(String docId) {
        _docId = docId;
    }

    public void setToken(String token) {
        _token = token;
    }
}
