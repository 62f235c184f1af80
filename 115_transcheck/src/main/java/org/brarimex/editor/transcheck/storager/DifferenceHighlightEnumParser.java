/*
 * Converts the difference-highlight option both ways between its enum constants and the text
 * stored in configuration: "words" for WORDS_BASED and "characters" for CHARACTERS_BASED. Null, or
 * any value outside this pair, raises EnumParserException with a message naming the problem.
 */
package org.brarimex.editor.transcheck.storager;

import org.brarimex.editor.commons.services.parser.EnumParser;
import org.brarimex.editor.commons.services.parser.EnumParserException;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckPropertiesDiffHighlightOption;

public class DifferenceHighlightEnumParser implements EnumParser<TranscheckPropertiesDiffHighlightOption> {

	protected static final String CHARACTERS = "characters";
	protected static final String NULL_STRING_VALUE = "stringValue for DifferenceHighlight option is null.";
	protected static final String NULL_TYPE_VALUE = "type for DifferenceHighlight option is null.";
	protected static final String UNPARSABLE_ENUM_TYPE = "DifferenceHighlight %s option isn't available.";
	protected static final String UNPARSABLE_STRING = "typeValue %s for DifferenceHighlight option isn't available.";
	protected static final String WORDS = "words";

	@Override
	public TranscheckPropertiesDiffHighlightOption parse(String typeValue) throws EnumParserException {

		// Null is checked first because a string switch on null throws a NullPointerException.
		if (typeValue == null) {
			throw new EnumParserException(NULL_STRING_VALUE);
		}

		TranscheckPropertiesDiffHighlightOption type;

		// The match is exact and case-sensitive, so "Words" or " words" is rejected.
		switch (typeValue) {
		case WORDS:
			type = TranscheckPropertiesDiffHighlightOption.WORDS_BASED;
			break;

		case CHARACTERS:
			type = TranscheckPropertiesDiffHighlightOption.CHARACTERS_BASED;
			break;

		// The rejected text is included in the exception message.
		default:
			throw new EnumParserException(String.format(UNPARSABLE_STRING, typeValue));
		}
		return type;
	}

	@Override
	public String parse(TranscheckPropertiesDiffHighlightOption type) throws EnumParserException {

		if (type == null) {
			throw new EnumParserException(NULL_TYPE_VALUE);
		}

		String typeValue;

		switch (type) {
		case WORDS_BASED:
			typeValue = WORDS;
			break;

		case CHARACTERS_BASED:
			typeValue = CHARACTERS;
			break;

		// Any constant not listed above is rejected, with its name in the message.
		default:
			throw new EnumParserException(String.format(UNPARSABLE_ENUM_TYPE, type));
		}
		return typeValue;
	}
}
