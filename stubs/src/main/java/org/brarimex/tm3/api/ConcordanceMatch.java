// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): ConcordanceMatch.
package org.brarimex.tm3.api;

import java.util.List;
import org.brarimex.foundation3.xliff.differences.Range;

/**
 * Where a concordance query was found in a TU's source and target.
 */
public class ConcordanceMatch {

    private List<Range> _sourceRanges;

    private List<Range> _targetRanges;

    public ConcordanceMatch(List<Range> sourceRanges, List<Range> targetRanges) {
        _sourceRanges = sourceRanges;
        _targetRanges = targetRanges;
    }

    public List<Range> getSourceRanges() {
        return _sourceRanges;
    }

    public List<Range> getTargetRanges() {
        return _targetRanges;
    }
}
