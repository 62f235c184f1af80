/*
 * Carries the change-all request: the document id, an ordinal into the holder's index results, the
 * misspelled text to match, and the replacement entries.
 */
package org.brarimex.editor.xliff.spellcheck.segment;

import org.brarimex.editor.xliff.actions.spellcheck.MisspelledWordReplacingData;
import org.brarimex.editor.xliff.commons.actions.AbstractXliffActionParameter;

public class SpellcheckSegmentChangeAllActionParameter extends AbstractXliffActionParameter {
    private String _docId;

    private Integer _indexOrdinal;

    /**
     * Compared exactly and case-sensitively with the text under each remaining hit.
     */
    private String _misspelledWord;

    /**
     * Must be non-empty; only the first entry is read, and it supplies the offset, length and
     * replacement text.
     */
    private MisspelledWordReplacingData[] _misspelledWordReplacements;

    public String getDocId() {
        return _docId;
    }

    public Integer getIndexOrdinal() {
        return _indexOrdinal;
    }

    public String getMisspelledWord() {
        return _misspelledWord;
    }

    public MisspelledWordReplacingData[] getMisspelledWordReplacements() {
        return _misspelledWordReplacements;
    }

    public void setDocId(String docId) {
        _docId = docId;
    }

    public void setIndexOrdinal(Integer indexOrdinal) {
        _indexOrdinal = indexOrdinal;
    }

    public void setMisspelledWord(String misspelledWord) {
        _misspelledWord = misspelledWord;
    }

    public void
            setMisspelledWordReplacements(MisspelledWordReplacingData[] misspelledWordReplacements) {
        _misspelledWordReplacements = misspelledWordReplacements;
    }
}
