/*
 * Carries the Ignore Once request: the document id and the index ordinal of the segment whose
 * first hit is ignored.
 */
package org.brarimex.editor.xliff.spellcheck.segment;

import org.brarimex.editor.xliff.commons.actions.AbstractXliffActionParameter;

public class SpellcheckSegmentIgnoreOnceActionParameter extends AbstractXliffActionParameter {

    private String _docId;
    /**
     * Used as an index into the index results, so it must be non-null whenever hits remain.
     */
    private Integer _indexOrdinal;

    public String getDocId() {
        return _docId;
    }

    public Integer getIndexOrdinal() {
        return _indexOrdinal;
    }

    public void setDocId(String docId) {
        this._docId = docId;
    }

    public void setIndexOrdinal(Integer indexOrdinal) {
        this._indexOrdinal = indexOrdinal;
    }

}
