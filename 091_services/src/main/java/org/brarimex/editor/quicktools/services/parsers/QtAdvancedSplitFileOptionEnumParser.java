/*
 * Converts between QtAdvancedSplitFileOption and three string keys in both directions, using one
 * set of constants. The enum overload writes a key and the string overload reads it back. Null or
 * unmatched input throws EnumParserException, so callers never receive null.
 */
package org.brarimex.editor.quicktools.services.parsers;

import org.brarimex.editor.commons.services.parser.EnumParser;
import org.brarimex.editor.commons.services.parser.EnumParserException;
import org.brarimex.editor.quicktools.services.items.QtAdvancedSplitFileOption;

public class QtAdvancedSplitFileOptionEnumParser implements EnumParser<QtAdvancedSplitFileOption> {

   /**
    * Each key is matched exactly and case-sensitively when parsed. For example, "splitTUs" gives
    * SPLIT_TUs, but "splittus" fails.
    */
   protected static final String SPLIT_TUs = "splitTUs";
   protected static final String SPLIT_TO_PARTS = "splitToParts";
   protected static final String SPLIT_WORDS = "splitWords";
   protected static final String NULL_STRING_VALUE = "stringValue for QtAdvancedSplitFile option is null.";
   protected static final String NULL_TYPE_VALUE = "type for QtAdvancedSplitFile option is null.";
   protected static final String UNPARSABLE_ENUM_TYPE = "QtAdvancedSplitFile %s option isn't available.";
   protected static final String UNPARSABLE_STRING = "typeValue %s for QtAdvancedSplitFile option isn't available.";

   @Override
   public String parse(QtAdvancedSplitFileOption type) throws EnumParserException {
      String typeValue;

      // A null enum in the switch would cause a NullPointerException, so null is reported here as
      // EnumParserException.
      if (type == null) {
         throw new EnumParserException(NULL_TYPE_VALUE);
      }

      switch (type) {
      // Labels are the enum constants; the right-hand SPLIT_TUs is the String field. A constant
      // added to the enum without a case here falls to default.
      case SPLIT_TUs:
         typeValue = SPLIT_TUs;
         break;
      case SPLIT_TO_PARTS:
         typeValue = SPLIT_TO_PARTS;
         break;
      case SPLIT_WORDS:
         typeValue = SPLIT_WORDS;
         break;
      default:
         throw new EnumParserException(String.format(UNPARSABLE_ENUM_TYPE, type));
      }

      return typeValue;
   }

   @Override
   public QtAdvancedSplitFileOption parse(String typeValue) throws EnumParserException {
      QtAdvancedSplitFileOption type;

      // Checked before the switch because switching on a null String throws NullPointerException.
      if (typeValue == null) {
         throw new EnumParserException(NULL_STRING_VALUE);
      }

      // Labels are the String constants above; for example, "splitToParts" resolves to
      // SPLIT_TO_PARTS.
      switch (typeValue) {
      case SPLIT_TUs:
         type = QtAdvancedSplitFileOption.SPLIT_TUs;
         break;
      case SPLIT_TO_PARTS:
         type = QtAdvancedSplitFileOption.SPLIT_TO_PARTS;
         break;
      case SPLIT_WORDS:
         type = QtAdvancedSplitFileOption.SPLIT_WORDS;
         break;
      // Reached for any string that is not one of the three keys; that string is placed into the
      // message.
      default:
         throw new EnumParserException(String.format(UNPARSABLE_STRING, typeValue));
      }
      return type;
   }
}
