/*
 * Converts diff highlight options between the properties enum and the report enum, one static
 * method per direction; the two methods are inverses for the word-based and character-based
 * constants.
 */
package org.brarimex.editor.transcheck.populator;

import org.brarimex.editor.transcheck.services.config.properties.TranscheckPropertiesDiffHighlightOption;
import org.brarimex.tm3.transcheck.reports.TransCheckDiffHighlightOption;

public class TranscheckDiffHighlightOptionUtils {

	/**
	 * Throwing here makes any instantiation, including by reflection, fail.
	 */
	private TranscheckDiffHighlightOptionUtils() {
		throw new IllegalStateException("Utility class");
	}

	public static TransCheckDiffHighlightOption convertToTransCheckDiffHighlightOption(
			TranscheckPropertiesDiffHighlightOption diffHighlightOption) {
		// Null input is rejected with IllegalArgumentException, which the populators catch and
		// log.
		if (diffHighlightOption == null) {
			throw new IllegalArgumentException("Value of TranscheckPropertiesDiffHighlightOption type is null.");
		}

		TransCheckDiffHighlightOption diffOption;
		switch (diffHighlightOption) {
		case WORDS_BASED:
			diffOption = TransCheckDiffHighlightOption.WORD_BASED;
			break;
		case CHARACTERS_BASED:
			diffOption = TransCheckDiffHighlightOption.CHARACTER_BASED;
			break;
		// Any constant other than the two mapped ones also throws IllegalArgumentException, so a
		// constant added to the enum fails here until a case is added for it.
		default:
			throw new IllegalArgumentException(String.format(
					"Can't convert TranscheckPropertiesDiffHighlightOption type %s to TransCheckDiffHighlightOption type.",
					diffHighlightOption));
		}
		return diffOption;
	}

	public static TranscheckPropertiesDiffHighlightOption convertToTranscheckPropertiesDiffHighlightOption(
			TransCheckDiffHighlightOption diffHighlightOption) {
		if (diffHighlightOption == null) {
			throw new IllegalArgumentException("Value of TranscheckPropertiesDiffHighlightOption type is null.");
		}

		TranscheckPropertiesDiffHighlightOption diffOption;
		switch (diffHighlightOption) {
		case WORD_BASED:
			diffOption = TranscheckPropertiesDiffHighlightOption.WORDS_BASED;
			break;
		case CHARACTER_BASED:
			diffOption = TranscheckPropertiesDiffHighlightOption.CHARACTERS_BASED;
			break;
		// WORD_BASED maps to WORDS_BASED and CHARACTER_BASED to CHARACTERS_BASED; anything else
		// throws.
		default:
			throw new IllegalArgumentException(String.format(
					"Can't convert TransCheckDiffHighlightOption type %s to TranscheckPropertiesDiffHighlightOption type.",
					diffHighlightOption));
		}
		return diffOption;
	}
}
