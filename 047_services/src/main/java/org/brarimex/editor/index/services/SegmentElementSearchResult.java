package org.brarimex.editor.index.services;

/**
 * Result of retrieving segment elements
 * 
 */
public interface SegmentElementSearchResult {
    /**
     * Value used in search results to mean that no matching element index exists.
     */
    public static final int INDEX_NOT_FOUND = -1;
}
