/*
 * Converts the UI diff highlighting choice into the
 * SegmentChangesDescriptorDifferenceHighlightOption constant of the same name, passing null
 * through unchanged.
 */
package org.brarimex.editor.quicktools.action;

import org.brarimex.editor.project.services.item.SegmentChangesDescriptorDifferenceHighlightOption;

public class QtSegmentChangesDiffHighlightUITypeUtils {
    /**
     * Throws on any call, including a reflective one, so the class is used only through its static
     * method.
     */
    private QtSegmentChangesDiffHighlightUITypeUtils() {
        throw new IllegalStateException("Utility class");
    }

    public static SegmentChangesDescriptorDifferenceHighlightOption convertToSegmentChangesDifferenceHighlightOption(
            QtSegmentChangesDiffHighlightUIType diffHighlightUItype) {

        SegmentChangesDescriptorDifferenceHighlightOption diffHighlightOption;

        // A missing choice yields null rather than an exception, so callers must handle a null
        // result.
        if (diffHighlightUItype == null) {
            diffHighlightOption = null;
        } else {
            switch (diffHighlightUItype) {
            case CHARACTER_BASED:
                diffHighlightOption = SegmentChangesDescriptorDifferenceHighlightOption.CHARACTER_BASED;
                break;

            case WORD_BASED:
                diffHighlightOption = SegmentChangesDescriptorDifferenceHighlightOption.WORD_BASED;
                break;

            // Both current constants have a case, so this branch is reached only if a constant is
            // added to the UI enum without a matching case here.
            default:
                throw new IllegalArgumentException(
                        String.format("Can't convert UI QtSegmentChangesDiffHighlightUIType type %s to configItem "
                                + "SegmentChangesDifferenceHighlightOption type.", diffHighlightUItype));
            }
        }

        return diffHighlightOption;

    }

}
