/*
 * Carries the request for one JSON live preview: the open document's id, the ordinal of the
 * subdocument to preview (ignored when the document has none), and the token used when resolving a
 * remote source file.
 */
package org.brarimex.editor.preview.html.live.json;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class OpenLiveJSONHtmlPreviewParameter
        extends AbstractProgressActionParameter {

    private String _docId;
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

    public void setDocId(final String docId) {
        _docId = docId;
    }

    public void setDocumentOrdinal(final int indexOrdinal) {
        _documentOrdinal = indexOrdinal;
    }

    public void setToken(final String token) {
        _token = token;
    }
}
