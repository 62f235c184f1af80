/*
 * Converts QtBilingualExportLocationOption, an enum from the bilingual export services, to and
 * from two string keys. Both overloads use the same constants, so the output of one overload is
 * valid input to the other. Null or unrecognized values throw EnumParserException instead of
 * producing null.
 */
package org.brarimex.editor.quicktools.services.parsers;

import org.brarimex.editor.bilingualexport.services.QtBilingualExportLocationOption;
import org.brarimex.editor.commons.services.parser.EnumParser;
import org.brarimex.editor.commons.services.parser.EnumParserException;

public class QtBilingualExportLocationOptionEnumParser implements EnumParser<QtBilingualExportLocationOption> {

   /**
    * The string overload matches these keys exactly, so "PlaceInOriginalFileLocation" with a
    * capital P is rejected.
    */
   protected static final String PLACE_IN_ORIGINAL_FILE_LOCATION = "placeInOriginalFileLocation";
   protected static final String CHOOSE_DIFFERENT_LOCATION = "chooseDifferentLocation";
   protected static final String NULL_TYPE_VALUE = "type for QtBilingualExportLocation option is null.";
   protected static final String UNPARSABLE_ENUM_TYPE = "QtBilingualExportLocation %s option isn't available.";
   protected static final String NULL_STRING_VALUE = "stringValue for QtBilingualExportLocation option is null.";
   protected static final String UNPARSABLE_STRING = "typeValue %s for QtBilingualExportLocation option isn't available.";

   @Override
   public String parse(QtBilingualExportLocationOption type) throws EnumParserException {
      String typeValue;

      // Turns a null argument into EnumParserException; without this check, the switch would throw
      // NullPointerException.
      if (type == null) {
         throw new EnumParserException(NULL_TYPE_VALUE);
      }

      switch (type) {
      // The label refers to the enum constant and the assignment refers to the String field. So
      // CHOOSE_DIFFERENT_LOCATION yields "chooseDifferentLocation".
      case PLACE_IN_ORIGINAL_FILE_LOCATION:
         typeValue = PLACE_IN_ORIGINAL_FILE_LOCATION;
         break;
      case CHOOSE_DIFFERENT_LOCATION:
         typeValue = CHOOSE_DIFFERENT_LOCATION;
         break;
      // Reached only for an enum constant not listed above; the constant is formatted into the
      // message.
      default:
         throw new EnumParserException(String.format(UNPARSABLE_ENUM_TYPE, type));
      }

      return typeValue;
   }

   @Override
   public QtBilingualExportLocationOption parse(String typeValue) throws EnumParserException {
      QtBilingualExportLocationOption type;

      // A switch on a null String would throw NullPointerException, so null is rejected here.
      if (typeValue == null) {
         throw new EnumParserException(NULL_STRING_VALUE);
      }

      switch (typeValue) {
      case PLACE_IN_ORIGINAL_FILE_LOCATION:
         type = QtBilingualExportLocationOption.PLACE_IN_ORIGINAL_FILE_LOCATION;
         break;
      case CHOOSE_DIFFERENT_LOCATION:
         type = QtBilingualExportLocationOption.CHOOSE_DIFFERENT_LOCATION;
         break;
      // Any string other than the two keys, such as an empty string, throws, and the offending
      // text is shown in the message.
      default:
         throw new EnumParserException(String.format(UNPARSABLE_STRING, typeValue));
      }

      return type;
   }

}
