/*
 * Maps QtAdvancedSplitLocationOption to one of three string keys and parses those keys back, with
 * both directions sharing the constants. A key written by one overload is therefore read back as
 * the same option by the other. Both reject null and unknown input with EnumParserException.
 */
package org.brarimex.editor.quicktools.services.parsers;

import org.brarimex.editor.commons.services.parser.EnumParser;
import org.brarimex.editor.commons.services.parser.EnumParserException;
import org.brarimex.editor.quicktools.services.items.QtAdvancedSplitLocationOption;

public class QtAdvancedSplitLocationOptionEnumParser implements EnumParser<QtAdvancedSplitLocationOption> {

   /**
    * "customLocation" and "newFolder" match the keys in the merge location parser;
    * "nextToOriginal" is specific to the split options.
    */
   protected static final String CUSTOM_LOCATION = "customLocation";
   protected static final String NEW_FOLDER = "newFolder";
   protected static final String NEXT_TO_ORIGINAL = "nextToOriginal";
   protected static final String NULL_STRING_VALUE = "stringValue for QtAdvancedSplitLocation option is null.";
   protected static final String NULL_TYPE_VALUE = "type for QtAdvancedSplitLocation option is null.";
   protected static final String UNPARSABLE_ENUM_TYPE = "QtAdvancedSplitLocation %s option isn't available.";
   protected static final String UNPARSABLE_STRING = "typeValue %s for QtAdvancedSplitLocation option isn't available.";

   @Override
   public String parse(QtAdvancedSplitLocationOption type) throws EnumParserException {
      String typeValue;
      // Null is rejected before the switch, because switching on null throws NullPointerException
      // rather than EnumParserException.
      if (type == null) {
         throw new EnumParserException(NULL_TYPE_VALUE);
      }

      // The order of the cases does not affect the result because each label is distinct. Each
      // enum-constant label selects the String field of the same name; for example,
      // NEXT_TO_ORIGINAL becomes "nextToOriginal".
      switch (type) {
      case NEXT_TO_ORIGINAL:
         typeValue = NEXT_TO_ORIGINAL;
         break;
      case CUSTOM_LOCATION:
         typeValue = CUSTOM_LOCATION;
         break;
      case NEW_FOLDER:
         typeValue = NEW_FOLDER;
         break;
      default:
         // Reached only by an enum constant that has no case above.
         throw new EnumParserException(String.format(UNPARSABLE_ENUM_TYPE, type));
      }
      return typeValue;
   }

   @Override
   public QtAdvancedSplitLocationOption parse(String typeValue) throws EnumParserException {
      QtAdvancedSplitLocationOption type;

      // Required because a switch on a null String throws NullPointerException.
      if (typeValue == null) {
         throw new EnumParserException(NULL_STRING_VALUE);
      }

      // Keys are compared with String equality, so "newFolder" yields NEW_FOLDER while "newfolder"
      // goes to default.
      switch (typeValue) {
      case NEXT_TO_ORIGINAL:
         type = QtAdvancedSplitLocationOption.NEXT_TO_ORIGINAL;
         break;
      case CUSTOM_LOCATION:
         type = QtAdvancedSplitLocationOption.CUSTOM_LOCATION;
         break;
      case NEW_FOLDER:
         type = QtAdvancedSplitLocationOption.NEW_FOLDER;
         break;
      default:
         throw new EnumParserException(String.format(UNPARSABLE_STRING, typeValue));
      }
      return type;
   }

}
