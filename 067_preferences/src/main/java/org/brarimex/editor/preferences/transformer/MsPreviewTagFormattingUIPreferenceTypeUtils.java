/*
 * Converts tag-formatting choices one to one between the stored configuration enum and the
 * preferences UI enum, pairing constants of the same name in both directions. Each method throws
 * IllegalArgumentException for any constant it has no case for, so a constant added to either enum
 * needs a case in both methods.
 */
package org.brarimex.editor.preferences.transformer;

import org.brarimex.editor.preferences.services.items.MsPreviewTagFormattingType;

public class MsPreviewTagFormattingUIPreferenceTypeUtils {

    private MsPreviewTagFormattingUIPreferenceTypeUtils() {
        // The constructor throws even when reached by reflection, so no instance is ever created.
        throw new IllegalStateException("Utility class");
    }

    public static MsPreviewTagFormattingUIPreferenceType convertToPrefTagFormattingType(MsPreviewTagFormattingType tagTypeStoreOption) {
        MsPreviewTagFormattingUIPreferenceType tagTypePreferencesOption;
        // A null argument fails here with NullPointerException before any case is matched.
        switch (tagTypeStoreOption) {
        case NO_TAG:
            tagTypePreferencesOption = MsPreviewTagFormattingUIPreferenceType.NO_TAG;
            break;
        case PLACEHOLDER:
            tagTypePreferencesOption = MsPreviewTagFormattingUIPreferenceType.PLACEHOLDER;
            break;
        case WYSIWYG:
            tagTypePreferencesOption = MsPreviewTagFormattingUIPreferenceType.WYSIWYG;
            break;

        default:
            // Covers any store constant other than the three listed above.
            throw new IllegalArgumentException("Can't convert configItem tag formatting type \"" + tagTypeStoreOption
                    + "\" to preferences type.");
        }

        return tagTypePreferencesOption;
    }

    public static MsPreviewTagFormattingType convertToStoreTagFormattingType(MsPreviewTagFormattingUIPreferenceType tagTypePreferencesOption) {
        MsPreviewTagFormattingType tagTypeStoreOption;
        // As in the reverse method, a null argument fails here with NullPointerException.
        switch (tagTypePreferencesOption) {
        case NO_TAG:
            tagTypeStoreOption = MsPreviewTagFormattingType.NO_TAG;
            break;
        case PLACEHOLDER:
            tagTypeStoreOption = MsPreviewTagFormattingType.PLACEHOLDER;
            break;
        case WYSIWYG:
            tagTypeStoreOption = MsPreviewTagFormattingType.WYSIWYG;
            break;

        default:
            // Covers any UI constant other than the three listed above.
            throw new IllegalArgumentException("Can't convert preferences tag formatting type \""
                    + tagTypePreferencesOption + "\" to configItem tag formatting type.");
        }

        return tagTypeStoreOption;
    }
}
