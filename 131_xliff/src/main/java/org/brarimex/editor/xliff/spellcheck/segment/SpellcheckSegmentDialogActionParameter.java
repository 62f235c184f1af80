/*
 * Carries the client's request for the segment spellcheck dialog: the document id, the segment's
 * index ordinal, the hits to show, the replacements the user accepted, and flags for end of file,
 * end of search and a restart.
 */
package org.brarimex.editor.xliff.spellcheck.segment;

import java.util.List;

import org.brarimex.editor.xliff.actions.spellcheck.MisspelledWordReplacingData;
import org.brarimex.editor.xliff.commons.actions.AbstractXliffActionParameter;
import org.brarimex.editor.xliff.services.spellcheck.SpellcheckHit;

public class SpellcheckSegmentDialogActionParameter extends AbstractXliffActionParameter {

    /**
     * Accepted replacements; SpellcheckSegmentDialogAction sorts this array in place by offset.
     */
    private MisspelledWordReplacingData[] _acceptedChangeHits;
    private String _docId;
    private boolean _endOfFile;
    private boolean _endOfSearch;
    /**
     * Position in the document's index results, which the action maps to a document ordinal.
     */
    private Integer _indexOrdinal;
    /**
     * Set by EndOfDocumentPreprocessor when the user answers Yes to the end-of-document warning.
     */
    private boolean _restarted;
    /**
     * The pending hits; the first entry is the one shown in the dialog.
     */
    private List<SpellcheckHit> _spellcheckHits;

    public MisspelledWordReplacingData[] getAcceptedChangeHits() {
        return _acceptedChangeHits;
    }

    public String getDocId() {
        return _docId;
    }

    public Integer getIndexOrdinal() {
        return _indexOrdinal;
    }

    public List<SpellcheckHit> getSpellcheckHits() {
        return _spellcheckHits;
    }

    public boolean isEndOfFile() {
        return _endOfFile;
    }

    public boolean isEndOfSearch() {
        return _endOfSearch;
    }

    public boolean isRestarted() {
        return _restarted;
    }

    public void setAcceptedChangeHits(MisspelledWordReplacingData[] acceptedChangeHits) {
        this._acceptedChangeHits = acceptedChangeHits;
    }

    public void setDocId(String docId) {
        this._docId = docId;
    }

    public void setEndOfFile(boolean endOfFile) {
        this._endOfFile = endOfFile;
    }

    public void setEndOfSearch(boolean endOfSearch) {
        this._endOfSearch = endOfSearch;
    }

    public void setIndexOrdinal(Integer indexOrdinal) {
        this._indexOrdinal = indexOrdinal;
    }

    public void setRestarted(boolean restarted) {
        this._restarted = restarted;
    }

    public void setSpellcheckHits(List<SpellcheckHit> spellcheckHits) {
        this._spellcheckHits = spellcheckHits;
    }

}
