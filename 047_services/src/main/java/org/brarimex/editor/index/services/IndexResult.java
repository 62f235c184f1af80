package org.brarimex.editor.index.services;

/**
 * Result of an index query
 * 
 */
public class IndexResult {
    /**
     * Segments found by query.
     */
    public int[] segments;
    /**
     * Inverted segments list.
     */
    public int[] inverted;
    /**
     * Number of segments in index matching query.
     */
    public int segmentCount;
}
