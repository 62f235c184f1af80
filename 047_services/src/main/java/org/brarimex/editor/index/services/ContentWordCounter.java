package org.brarimex.editor.index.services;

/**
 * Used for counting words in segment.
 * 
 */
public interface ContentWordCounter {
    /**
     * Counts words in segment.
     * 
     * @param s Segment content
     * @return Counted words in segment
     */
    int countWords(String s);
}
