/*
 * Converts one-to-one between the preference-side enum and MsPreviewTagFormattingType, matching
 * NO_TAG, PLACEHOLDER and WYSIWYG by name. Each direction uses a switch, and a constant with no
 * case reaches default and throws IllegalArgumentException.
 */
package org.brarimex.editor.preferences.services.items;

public class MsPreviewTagTypePreferencesOptionUtils {

	public static MsPreviewTagFormattingTypePreferences convertToPrefTagFormattingType(
			MsPreviewTagFormattingType tagTypeStoreOption) {
		MsPreviewTagFormattingTypePreferences tagTypePreferencesOption;

		// A null argument throws NullPointerException from the switch itself, before any case is
		// tried.
		switch (tagTypeStoreOption) {
		case NO_TAG:
			tagTypePreferencesOption = MsPreviewTagFormattingTypePreferences.NO_TAG;
			break;

		case PLACEHOLDER:
			tagTypePreferencesOption = MsPreviewTagFormattingTypePreferences.PLACEHOLDER;
			break;

		case WYSIWYG:
			tagTypePreferencesOption = MsPreviewTagFormattingTypePreferences.WYSIWYG;
			break;

		// Reached only by a store constant other than the three listed above.
		default:
			throw new IllegalArgumentException("Can't convert storagers tag formatting type \"" + tagTypeStoreOption
					+ "\" to preferences type.");
		}

		return tagTypePreferencesOption;
	}

	public static MsPreviewTagFormattingType convertToStoreTagFormattingType(
			MsPreviewTagFormattingTypePreferences tagTypePreferencesOption) {
		MsPreviewTagFormattingType tagTypeStoreOption;

		// The preferences enum has exactly these three constants, so this default can be reached
		// only if a constant is added there without a matching case.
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
			throw new IllegalArgumentException("Can't convert preferences tag formatting type \""
					+ tagTypePreferencesOption + "\" to storagers tag formatting type.");
		}

		return tagTypeStoreOption;
	}
}
