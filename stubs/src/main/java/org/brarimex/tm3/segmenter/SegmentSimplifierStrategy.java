// Stand-in for the maker's tm3 segmenter library: tidies the whitespace between the segments of a
// paragraph after a split or merge.
package org.brarimex.tm3.segmenter;

import java.util.List;

public interface SegmentSimplifierStrategy {

    /** The list is [whitespace, segment, whitespace, ..., whitespace]; whitespace entries may be changed. */
    void simplifySegments(List<String> segmentsAndWhitespaces);
}
