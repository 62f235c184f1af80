/*
 * Carries the Ignore All request: the document id, the index ordinal of the segment and the word
 * whose remaining hits are dropped.
 */
package org.brarimex.editor.xliff.spellcheck.segment;

import org.brarimex.editor.xliff.commons.actions.AbstractXliffActionParameter;

public class SpellcheckSegmentIgnoreAllActionParameter extends AbstractXliffActionParameter {

    private String _docId;
    private Integer _indexOrdinal;
    /**
     * Compared exactly, case included, with the text at each hit's offset in the segment target.
     */
    private String _wordToIgnore;

    public String getDocId() {
        return _docId;
    }

    public Integer getIndexOrdinal() {
        return _indexOrdinal;
    }

    public String getWordToIgnore() {
        return _wordToIgnore;
    }

    public void setDocId(String docId) {
        this._docId = docId;
    }

    public void setIndexOrdinal(Integer indexOrdinal) {
        this._indexOrdinal = indexOrdinal;
    }

    public void setWordToIgnore(String wordToIgnore) {
        this._wordToIgnore = wordToIgnore;
    }

}
