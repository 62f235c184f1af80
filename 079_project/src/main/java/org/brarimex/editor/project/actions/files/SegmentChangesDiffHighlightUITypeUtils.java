/*
 * Converts highlight modes in both directions between the UI enum and the configuration enum,
 * pairing CHARACTER_BASED with CHARACTER_BASED and WORD_BASED with WORD_BASED. Null converts to
 * null both ways, and a constant with no listed counterpart throws IllegalArgumentException.
 */
package org.brarimex.editor.project.actions.files;

import org.brarimex.editor.project.services.item.SegmentChangesDescriptorDifferenceHighlightOption;

public class SegmentChangesDiffHighlightUITypeUtils {

	/**
	 * Throws so that even reflective instantiation fails; the class offers only static methods.
	 */
	private SegmentChangesDiffHighlightUITypeUtils() {
		throw new IllegalStateException("Utility class");
	}

	public static SegmentChangesDescriptorDifferenceHighlightOption convertToSegmentChangesDifferenceHighlightOption(
			SegmentChangesDiffHighlightUIType diffHighlightUItype) {
		SegmentChangesDescriptorDifferenceHighlightOption diffHighlightOption;
		// Null input passes through as null rather than being rejected, so callers must handle a
		// null result.
		if (diffHighlightUItype == null) {
			diffHighlightOption = null;
		} else if (diffHighlightUItype.equals(SegmentChangesDiffHighlightUIType.CHARACTER_BASED)) {
			diffHighlightOption = SegmentChangesDescriptorDifferenceHighlightOption.CHARACTER_BASED;
		} else if (diffHighlightUItype.equals(SegmentChangesDiffHighlightUIType.WORD_BASED)) {
			diffHighlightOption = SegmentChangesDescriptorDifferenceHighlightOption.WORD_BASED;
		} else {
			throw new IllegalArgumentException(
					String.format(
							"Can't convert UI DiffHighlightUIType type %s to configItem SegmentChangesDifferenceHighlightOption type.", //$NON-NLS-1$
							diffHighlightUItype));
		}
		return diffHighlightOption;
	}

	public static SegmentChangesDiffHighlightUIType convertToSegmentChangesDiffHighlightUIType(
			SegmentChangesDescriptorDifferenceHighlightOption diffHighlightOption) {
		SegmentChangesDiffHighlightUIType diffHighlightUIType;
		// The same null rule holds in this direction, and a configuration value with no UI
		// counterpart throws.
		if (diffHighlightOption == null) {
			diffHighlightUIType = null;
		} else if (diffHighlightOption
				.equals(SegmentChangesDescriptorDifferenceHighlightOption.CHARACTER_BASED)) {
			diffHighlightUIType = SegmentChangesDiffHighlightUIType.CHARACTER_BASED;
		} else if (diffHighlightOption
				.equals(SegmentChangesDescriptorDifferenceHighlightOption.WORD_BASED)) {
			diffHighlightUIType = SegmentChangesDiffHighlightUIType.WORD_BASED;
		} else {
			throw new IllegalArgumentException(
					String.format(
							"Can't convert SegmentChangesDifferenceHighlightOption type %s to UI type SegmentChangesDiffHighlightUIType.", //$NON-NLS-1$
							diffHighlightOption));
		}
		return diffHighlightUIType;
	}
}
