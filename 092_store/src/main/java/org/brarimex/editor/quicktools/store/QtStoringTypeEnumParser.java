/*
 * Converts QtStoringType values to the strings kept in configuration and back: DO_NOT_CREATE to
 * "doNotCreate", NEXT_TO_SOURCE to "nextToSource" and STRUCTURE_INSIDE_SUBFOLDER to
 * "insideSubfolder". Both parse methods throw EnumParserException for null input and for anything
 * outside these three, so unknown stored text never maps to a default.
 */
package org.brarimex.editor.quicktools.store;

import org.brarimex.editor.commons.services.parser.EnumParser;
import org.brarimex.editor.commons.services.parser.EnumParserException;
import org.brarimex.editor.quicktools.services.items.QtStoringType;

public class QtStoringTypeEnumParser
implements EnumParser<QtStoringType> {

	protected static final String DO_NOT_CREATE = "doNotCreate";

	protected static final String NULL_STRING_VALUE = "stringValue for QtStoringType option is null.";

	protected static final String NULL_TYPE_VALUE = "type for QtStoringType option is null.";

	protected static final String NEXT_TO_SOURCE = "nextToSource";

	/**
	 * The stored text differs from the constant name, so round trips depend on this exact,
	 * case-sensitive string rather than on enum names.
	 */
	protected static final String STRUCTURE_INSIDE_SUBFOLDER = "insideSubfolder";

	protected static final String UNPARSABLE_ENUM_TYPE = "QtStoringType %s option isn't available.";

	protected static final String UNPARSABLE_STRING = "stringValue for QtStoringType %s option isn't available.";

	public QtStoringTypeEnumParser() {
	}

	@Override
	public String parse(QtStoringType type) throws EnumParserException {
		String typeValue = null;

		// Checked first because switching on a null enum reference throws NullPointerException
		// rather than the declared exception.
		if (type == null) {
			throw new EnumParserException(NULL_TYPE_VALUE);
		}

		switch (type) {
		case DO_NOT_CREATE:
			typeValue = DO_NOT_CREATE;
			break;
		case NEXT_TO_SOURCE:
			typeValue = NEXT_TO_SOURCE;
			break;
		case STRUCTURE_INSIDE_SUBFOLDER:
			typeValue = STRUCTURE_INSIDE_SUBFOLDER;
			break;
		default:
			throw new EnumParserException(String.format(UNPARSABLE_ENUM_TYPE, type));
		}

		return typeValue;
	}

	@Override
	public QtStoringType parse(String typeValue) throws EnumParserException {
		QtStoringType type = null;

		if (typeValue == null) {
			throw new EnumParserException(NULL_STRING_VALUE);
		}

		switch (typeValue) {
		case DO_NOT_CREATE:
			type = QtStoringType.DO_NOT_CREATE;
			break;
		case NEXT_TO_SOURCE:
			type = QtStoringType.NEXT_TO_SOURCE;
			break;
		case STRUCTURE_INSIDE_SUBFOLDER:
			type = QtStoringType.STRUCTURE_INSIDE_SUBFOLDER;
			break;
		default:
			throw new EnumParserException(String.format(UNPARSABLE_STRING, typeValue));
		}

		return type;
	}
}
