/*
 * Holds the two inputs of the go-to-needs-translation action: the document id and the ordinal to
 * start from. Both can be null, which is how checkParameter detects a missing value.
 */
package org.brarimex.editor.xliff.actions;

import org.brarimex.editor.xliff.commons.actions.AbstractXliffActionParameter;

public class GoToNeedsTranslationSegmentParameters extends AbstractXliffActionParameter {

    private Integer _documentOrdinal;
    private String _docId;

    public Integer getDocumentOrdinal() {
        return _documentOrdinal;
    }

    public void setDocumentOrdinal(Integer documentOrdinal) {
        this._documentOrdinal = documentOrdinal;
    }

    public String getDocId() {
        return _docId;
    }

    public void setDocId(String docId) {
        this._docId = docId;
    }
}
