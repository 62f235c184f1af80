/*
 * Carries the change-once request: the document id, an ordinal into the holder's index results,
 * and the replacement entries.
 */
package org.brarimex.editor.xliff.spellcheck.segment;

import org.brarimex.editor.xliff.actions.spellcheck.MisspelledWordReplacingData;
import org.brarimex.editor.xliff.commons.actions.AbstractXliffActionParameter;

public class SpellcheckSegmentChangeOnceActionParameter extends AbstractXliffActionParameter {
    private String _docId;

    private Integer _indexOrdinal;

    /**
     * Must be non-empty; the first entry's length and replacement text determine how far the
     * remaining hits are shifted.
     */
    private MisspelledWordReplacingData[] _misspelledWordReplacements;

    public String getDocId() {
        return _docId;
    }

    public Integer getIndexOrdinal() {
        return _indexOrdinal;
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

    public void
            setMisspelledWordReplacements(MisspelledWordReplacingData[] misspelledWordReplacements) {
        _misspelledWordReplacements = misspelledWordReplacements;
    }
}
