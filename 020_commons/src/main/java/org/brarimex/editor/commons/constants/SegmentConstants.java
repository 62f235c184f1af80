/*
 * Holds the default segment-editing inactivity limit; constructing the class, even reflectively,
 * throws IllegalStateException.
 */
package org.brarimex.editor.commons.constants;

public class SegmentConstants {

    public static final int DEFAULT_SEGMENT_EDITING_INACTIVITY_LIMIT = 3000;

    private SegmentConstants() {

        throw new IllegalStateException("Utility class");

    }
}
