/*
 * Converts a project-side difference highlight option into the matching transcheck option, through
 * a class that can't be instantiated.
 */
package org.brarimex.editor.xliff.services;

import org.brarimex.editor.project.services.item.SegmentChangesDescriptorDifferenceHighlightOption;
import org.brarimex.tm3.transcheck.segmentchanges.SegmentChangesDifferenceHighlightOption;

public class SegmentChangesDescriptorDifferenceHighlightOptionUtils {

    /**
     * Throws so that even reflective instantiation fails; all members are static.
     */
    private SegmentChangesDescriptorDifferenceHighlightOptionUtils() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Null gives null; WORD_BASED and CHARACTER_BASED map to the same-named transcheck constants,
     * and any other constant of the source enum throws IllegalArgumentException naming it. The
     * null check comes first because a switch on a null enum throws NullPointerException.
     */
    public static SegmentChangesDifferenceHighlightOption convertToTranscheckDiffHighlightOption(SegmentChangesDescriptorDifferenceHighlightOption segmentChangesDiffOption) {
        SegmentChangesDifferenceHighlightOption diffOption = null;

        if (segmentChangesDiffOption == null) {
            diffOption = null;
        } else {
            switch (segmentChangesDiffOption) {
            case WORD_BASED:
                diffOption = SegmentChangesDifferenceHighlightOption.WORD_BASED;
                break;
            case CHARACTER_BASED:
                diffOption = SegmentChangesDifferenceHighlightOption.CHARACTER_BASED;
                break;
            default:
                throw new IllegalArgumentException(
                        String.format("Can't convert SegmentChangesDescriptorDifferenceHighlightOption type %s to SegmentChangesDifferenceHighlightOption type.",
                                segmentChangesDiffOption));
            }
        }

        return diffOption;
    }
}
