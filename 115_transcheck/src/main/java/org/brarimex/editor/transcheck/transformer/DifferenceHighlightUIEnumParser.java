/*
 * Maps TranscheckPropertiesDiffHighlightOption values to the strings the UI uses, and back.
 * "diffWords" pairs with WORDS_BASED, and "diffCharacters" pairs with CHARACTERS_BASED. Both parse
 * overloads throw EnumParserException for null or for any value outside those two pairs. The
 * message names the rejected value, and callers must handle the exception.
 */
package org.brarimex.editor.transcheck.transformer;

import org.brarimex.editor.commons.services.parser.EnumParser;
import org.brarimex.editor.commons.services.parser.EnumParserException;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckPropertiesDiffHighlightOption;

public class DifferenceHighlightUIEnumParser implements EnumParser<TranscheckPropertiesDiffHighlightOption> {
  protected static final String CHARACTERS = "diffCharacters"; //$NON-NLS-1$

  protected static final String NULL_STRING_VALUE =
      "stringValue for TranscheckDiffHighlightOption option is null."; //$NON-NLS-1$

  protected static final String NULL_TYPE_VALUE = "type for TranscheckDiffHighlightOption option is null."; //$NON-NLS-1$

  protected static final String UNPARSABLE_ENUM_TYPE = "TranscheckDiffHighlightOption %s option isn't available."; //$NON-NLS-1$

  protected static final String UNPARSABLE_STRING =
      "typeValue %s for TranscheckDiffHighlightOption option isn't available."; //$NON-NLS-1$

  protected static final String WORDS = "diffWords"; //$NON-NLS-1$

  @Override
  public TranscheckPropertiesDiffHighlightOption parse(String typeValue) throws EnumParserException {
    // Checked before the switch, because a switch on a null String throws NullPointerException
    // instead of reaching the default branch.
    if (typeValue == null) {
      throw new EnumParserException(NULL_STRING_VALUE);
    }
    TranscheckPropertiesDiffHighlightOption type;
    switch (typeValue) {
      case WORDS:
        type = TranscheckPropertiesDiffHighlightOption.WORDS_BASED;
        break;
      case CHARACTERS:
        type = TranscheckPropertiesDiffHighlightOption.CHARACTERS_BASED;
        break;
      default:
        // Matching is exact and case-sensitive; for example, "DiffWords" or an empty string ends
        // up here.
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
      default:
        // Reached by any enum constant other than the two mapped above.
        throw new EnumParserException(String.format(UNPARSABLE_ENUM_TYPE, type));
    }
    return typeValue;
  }
}
