// Stand-in for the maker's tm3 segmenter library: splits and merges segments by the segmentation
// rules of a configuration (the segments do the work; this holds the simplifier they are given).
package org.brarimex.tm3.segmenter.splitmerge;

import org.apache.commons.configuration.Configuration;
import org.brarimex.tm3.segmenter.SegmentSimplifierStrategy;

public class SplitMerger {

    private final SegmentSimplifierStrategy _simplifier;

    public SplitMerger(Configuration configuration) {
        _simplifier = new SegmentSimplifierSplitMerge(configuration);
    }
}
