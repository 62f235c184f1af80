package org.brarimex.editor.xliff.utils;

/**
 * Converts zero-based document ordinals into one-based ordinals for display.
 */
public class SegmentDisplay {

    /**
     * Example: document ordinal 0 is shown as "1". No range check is done, so Integer.MAX_VALUE
     * overflows to a negative string.
     */
    public static String toSegmentDisplayOrdinal(int documentOrdinal) {
        return String.valueOf(documentOrdinal + 1);
    }

    private SegmentDisplay() {
        throw new IllegalStateException("Utility class");
    }

}
