/*
 * Converts QtReportLocationType values to and from their stored text, "nextToOriginal" and
 * "custom", through two switch statements. Null input and any value outside those two cases raise
 * EnumParserException rather than returning null.
 */
package org.brarimex.editor.quicktools.store;

import org.brarimex.editor.commons.services.parser.EnumParser;
import org.brarimex.editor.commons.services.parser.EnumParserException;
import org.brarimex.editor.quicktools.services.items.QtReportLocationType;

public class QtReportLocationTypeEnumParser implements EnumParser<QtReportLocationType> {

	protected static final String CUSTOM = "custom";

	protected static final String NEXT_TO_ORIGINAL = "nextToOriginal";

	protected static final String NULL_STRING_VALUE = "stringValue for QtReportLocationType option is null.";
	protected static final String NULL_TYPE_VALUE = "type for QtReportLocationType option is null.";

	protected static final String UNPARSABLE_ENUM_TYPE = "QtReportLocationType %s option isn't available.";
	protected static final String UNPARSABLE_STRING = "stringValue for QtReportLocationType %s option isn't available.";

	@Override
	public String parse(QtReportLocationType type) throws EnumParserException {

		if (type == null) {
			throw new EnumParserException(NULL_TYPE_VALUE);
		}

		String typeValue;

		// The case labels name the enum constants, while the assignments use this class's String
		// fields of the same names, so NEXT_TO_ORIGINAL becomes "nextToOriginal".
		switch (type) {
		case NEXT_TO_ORIGINAL:
			typeValue = NEXT_TO_ORIGINAL;
			break;
		case CUSTOM:
			typeValue = CUSTOM;
			break;
		default:
			// Reached by any enum constant not listed above, so a new location type needs a case
			// here and in the reverse method.
			throw new EnumParserException(String.format(UNPARSABLE_ENUM_TYPE, type));
		}

		return typeValue;
	}

	@Override
	public QtReportLocationType parse(String typeValue) throws EnumParserException {

		if (typeValue == null) {
			throw new EnumParserException(NULL_STRING_VALUE);
		}

		QtReportLocationType type;

		// A String switch compares with equals, so matching is case-sensitive: "custom" gives
		// CUSTOM, but "Custom" falls to the default and throws.
		switch (typeValue) {
		case NEXT_TO_ORIGINAL:
			type = QtReportLocationType.NEXT_TO_ORIGINAL;
			break;
		case CUSTOM:
			type = QtReportLocationType.CUSTOM;
			break;
		default:
			throw new EnumParserException(String.format(UNPARSABLE_STRING, typeValue));
		}
		return type;
	}
}
