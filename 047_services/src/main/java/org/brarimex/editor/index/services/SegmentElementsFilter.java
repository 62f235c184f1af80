package org.brarimex.editor.index.services;

/**
 * Segments are considered as elements
 * 
 */
public interface SegmentElementsFilter<T extends SegmentElementSearchResult> {
    /**
     * Provides interface for segment content access
     * 
     * 
     */
    public interface SegmentContentProvider {
        /**
         * Gives callers read access to segment content by zero-based index inside filter, so they
         * do not work on the index directly.
         */
        SegmentContent readSegment(int index);
    }

    /**
     * The fields the index must supply to the segments that filter reads.
     */
    SegmentField[] getRequiredFields();

    /**
     * Returns filter result
     * 
     * @param matchingSegmentIndices Segments to apply filter to
     * @param segmentsProvider Interface for segment content access
     * @return Filter result
     */
    T filter(IndexResult matchingSegmentIndices, SegmentContentProvider segmentsProvider);
}
