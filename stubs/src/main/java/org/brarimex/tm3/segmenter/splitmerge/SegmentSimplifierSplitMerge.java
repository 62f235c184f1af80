// Stand-in for the maker's tm3 segmenter library: after a split or merge, a whitespace between two
// segments that was lost becomes one space; with "segmenter.normalizewhitespace" every run of
// whitespace between segments becomes one space (a line break stays a line break).
package org.brarimex.tm3.segmenter.splitmerge;

import java.util.List;

import org.apache.commons.configuration.Configuration;
import org.brarimex.tm3.segmenter.SegmentSimplifierStrategy;

public class SegmentSimplifierSplitMerge implements SegmentSimplifierStrategy {

    private final boolean _normalizeWhitespace;

    public SegmentSimplifierSplitMerge(Configuration configuration) {
        _normalizeWhitespace = configuration != null && configuration.getBoolean("segmenter.normalizewhitespace", false);
    }

    @Override
    public void simplifySegments(List<String> segmentsAndWhitespaces) {
        for (int i = 2; i < segmentsAndWhitespaces.size() - 1; i += 2) {
            String whitespace = segmentsAndWhitespaces.get(i);
            if (whitespace == null || whitespace.isEmpty()) {
                segmentsAndWhitespaces.set(i, " ");
            } else if (_normalizeWhitespace) {
                segmentsAndWhitespaces.set(i, whitespace.contains("\n") ? "\n" : " ");
            }
        }
    }
}
