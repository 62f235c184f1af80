/*
 * Carries the parameters of a static-context preview request: the id of the XLIFF document and the
 * ordinal of the segment within it.
 */
package org.brarimex.editor.xliff.applanga;

import org.brarimex.editor.xliff.commons.actions.AbstractXliffActionParameter;

public class OpenStaticContextPreviewActionParameter extends AbstractXliffActionParameter {

    private String _docId;

    /**
     * Position used to find the segment inside the document identified by _docId.
     */
    private int _documentOrdinal;

    public OpenStaticContextPreviewActionParameter() {
    }

    public String getDocId() {
        return _docId;
    }

    public int getDocumentOrdinal() {
        return _documentOrdinal;
    }

    public void setDocumentOrdinal(int documentOrdinal) {
        _documentOrdinal = documentOrdinal;
    }

    public void setDocId(String docId) {
        this._docId = docId;
    }
}
