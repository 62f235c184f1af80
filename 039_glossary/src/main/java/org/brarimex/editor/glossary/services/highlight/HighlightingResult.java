package org.brarimex.editor.glossary.services.highlight;

import java.util.List;
import java.util.Map;

import org.brarimex.tm3.api.glossary.Term;

/**
 * HighlightingResult bundles the results of highlighting: the source hits, the target hits, and a map from each term to
 * the positions where it was hit.
 */
public class HighlightingResult {

    /**
     * The lists and map are held as passed, not copied, so later changes by the caller show
     * through the getters.
     */
    private List<HighlightedHit> _source;
    private List<HighlightedHit> _target;
    private Map<Term, List<HitPosition>> _targetTerms;

    public HighlightingResult(List<HighlightedHit> source, List<HighlightedHit> target,
            Map<Term, List<HitPosition>> targetTermsMap) {
        _source = source;
        _target = target;
        _targetTerms = targetTermsMap;
    }

    public List<HighlightedHit> getSource() {
        return _source;
    }

    public List<HighlightedHit> getTarget() {
        return _target;
    }

    /**
     * Keys rely on Term equality; each value lists every span where that term was hit in the
     * target.
     */
    public Map<Term, List<HitPosition>> getTargetTerms() {
        return _targetTerms;
    }
}
