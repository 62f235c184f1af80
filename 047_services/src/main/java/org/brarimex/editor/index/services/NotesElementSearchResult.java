package org.brarimex.editor.index.services;

/**
 * Notes element search result
 * 
 */
public class NotesElementSearchResult implements SegmentElementSearchResult {
    /**
     * Segments that contain match
     */
    public int[] segments;
    /**
     * Number of matches in segment
     */
    public int[] cardinals;
    /**
     * Number of matches
     */
    public int count;
    /**
     * Inverted segments list
     */
    public int[] inverted;
}
