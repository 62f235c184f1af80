/*
 * Mutable accumulator for the state of one highlighting pass. It collects source and target hits,
 * source/target pairs, lookups from segment term hits and terms to their highlights, and a record
 * of copies made from original hits. Getters return the live collections rather than copies, so
 * callers fill and read them directly. Only the copied-hits map has an add helper. The target-term
 * map is supplied from outside through setTargetTerms and is null until then.
 */
package org.brarimex.editor.glossary.highlight;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.glossary.services.highlight.HighlightedHit;
import org.brarimex.editor.glossary.services.highlight.HitPosition;
import org.brarimex.tm3.api.glossary.SegmentTermHit;
import org.brarimex.tm3.api.glossary.Term;

class HighlightingInternalResult {

    /**
     * Each original hit maps to every copy registered for it; lookup relies on HighlightedHit
     * equality.
     */
    private final Map<HighlightedHit, List<HighlightedHit>> _copiedHighlightedHits;

    private final List<HighlightPair> _highlightPairs;

    /**
     * A LinkedHashMap keeps term hits in insertion order, while the target map below has no
     * defined order; putting the same term hit again replaces its single source highlight.
     */
    private final Map<SegmentTermHit, HighlightedHit> _segmentTermHitToSourceHighlight = new LinkedHashMap<SegmentTermHit, HighlightedHit>();

    /**
     * One term hit may own several target highlights.
     */
    private final Map<SegmentTermHit, List<HighlightedHit>> _segmentTermHitToTargetHighlight = new HashMap<SegmentTermHit, List<HighlightedHit>>();

    private final List<HighlightedHit> _sourceHits;

    private final List<HighlightedHit> _targetHits;

    /**
     * Not final and not initialised here, so it stays null until setTargetTerms is called.
     */
    private Map<Term, List<HitPosition>> _targetTerms;

    private final Map<Term, List<HighlightedHit>> _termToTargetHighlight;

    protected HighlightingInternalResult() {
        _highlightPairs = new ArrayList<HighlightPair>();
        _termToTargetHighlight = new HashMap<Term, List<HighlightedHit>>();
        _copiedHighlightedHits = new HashMap<HighlightedHit, List<HighlightedHit>>();
        _sourceHits = new ArrayList<HighlightedHit>();
        _targetHits = new ArrayList<HighlightedHit>();
    }

    /**
     * The list is created on the first copy for an original, and duplicates are kept; adding (a,
     * b) then (a, c) gives a -> [b, c].
     */
    protected void addToCopiedHighlightedHits(HighlightedHit original, HighlightedHit copied) {
        List<HighlightedHit> mapValue = getCopiedHighlightedHits().get(original);
        if (mapValue == null) {
            mapValue = new ArrayList<HighlightedHit>();
            getCopiedHighlightedHits().put(original, mapValue);
        }
        mapValue.add(copied);
    }

    protected Map<HighlightedHit, List<HighlightedHit>> getCopiedHighlightedHits() {
        return _copiedHighlightedHits;
    }

    protected List<HighlightPair> getHighlightPairs() {
        return _highlightPairs;
    }

    protected Map<SegmentTermHit, HighlightedHit> getSegmentTermHitToSourceHighlight() {
        return _segmentTermHitToSourceHighlight;
    }

    protected Map<SegmentTermHit, List<HighlightedHit>> getSegmentTermHitToTargetHighlight() {
        return _segmentTermHitToTargetHighlight;
    }

    protected List<HighlightedHit> getSourceHits() {
        return _sourceHits;
    }

    protected List<HighlightedHit> getTargetHits() {
        return _targetHits;
    }

    protected Map<Term, List<HitPosition>> getTargetTerms() {
        return _targetTerms;
    }

    protected Map<Term, List<HighlightedHit>> getTermToTargetHighlight() {
        return _termToTargetHighlight;
    }

    /**
     * Stores the caller's map as given, replacing any earlier one; null is accepted.
     */
    protected void setTargetTerms(Map<Term, List<HitPosition>> targetTerms) {
        _targetTerms = targetTerms;
    }

}
