/*
 * Tracks which segment is active, together with the glossary hits, term highlighting and
 * terminology matches found for it. A new instance has no active segment and null data, and reset
 * returns it to that state.
 */
package org.brarimex.editor.xliff.services.segment;

import java.util.List;

import org.brarimex.editor.glossary.services.TermSuggestions;
import org.brarimex.editor.glossary.services.highlight.HighlightingResult;
import org.brarimex.tm3.api.glossary.SegmentTermHit;

public class ActiveSegmentInfo {

    /**
     * Sentinel ordinal for "no active segment"; both the field's initial value and reset use it.
     */
    public static final int NO_SEGMENT_ID = -1;

    private int _activeIndexOrdinal = NO_SEGMENT_ID;

    private List<SegmentTermHit> _glossHits;

    private HighlightingResult _termHighlightingResult;

    private List<TermSuggestions> _terminologyMatches;

    public int getActiveIndexOrdinal() {
        return _activeIndexOrdinal;
    }

    public List<SegmentTermHit> getGlossHits() {
        return _glossHits;
    }

    public HighlightingResult getTermHighlightingResult() {
        return _termHighlightingResult;
    }

    public List<TermSuggestions> getTerminologyMatches() {
        return _terminologyMatches;
    }

    /**
     * Sets the ordinal back to NO_SEGMENT_ID and sets all three term results to null, so after a
     * reset the list getters return null, not empty lists.
     */
    public void reset() {
        setActiveIndexOrdinal(NO_SEGMENT_ID);

        setGlossHits(null);
        setTerminologyMatches(null);
        setTermHighlightingResult(null);
    }

    public void setActiveIndexOrdinal(int activeSegmentOrdinal) {
        _activeIndexOrdinal = activeSegmentOrdinal;
    }

    public void setGlossHits(List<SegmentTermHit> glossHits) {
        _glossHits = glossHits;
    }

    public void setTermHighlightingResult(HighlightingResult termHighlightingResult) {
        _termHighlightingResult = termHighlightingResult;
    }

    public void setTerminologyMatches(List<TermSuggestions> terminologyMatches) {
        _terminologyMatches = terminologyMatches;
    }
}
