package org.brarimex.editor.index.services;

/**
 * Sorts segments in index
 * 
 */
public interface IndexSorter {
    /**
     * Returns fields required for sorting segments
     */
    SegmentField[] getRequiredFields();

    /**
     * Compares values
     */
    int compare(SegmentContent s1, SegmentContent s2);
}
