/*
 * Maps QtAdvancedMergeLocationOption to and from the keys "customLocation" and "newFolder". Both
 * directions use the same constants, so converting a value to its key and back returns the same
 * option. Null input and unknown values fail with EnumParserException.
 */
package org.brarimex.editor.quicktools.services.parsers;

import org.brarimex.editor.commons.services.parser.EnumParser;
import org.brarimex.editor.commons.services.parser.EnumParserException;
import org.brarimex.editor.quicktools.services.items.QtAdvancedMergeLocationOption;

public class QtAdvancedMergeLocationOptionEnumParser implements EnumParser<QtAdvancedMergeLocationOption> {

   /**
    * These two keys are spelled the same as two keys in the split location parser, but each parser
    * maps them to its own enum type.
    */
   protected static final String CUSTOM_LOCATION = "customLocation";
   protected static final String NEW_FOLDER = "newFolder";
   protected static final String NULL_TYPE_VALUE = "type for QtAdvancedMergeLocation option is null.";
   protected static final String NULL_STRING_VALUE = "stringValue for QtAdvancedMergeLocation option is null.";
   protected static final String UNPARSABLE_ENUM_TYPE = "QtAdvancedMergeLocation %s option isn't available.";
   protected static final String UNPARSABLE_STRING = "typeValue %s for QtAdvancedMergeLocation option isn't available.";

   @Override
   public String parse(QtAdvancedMergeLocationOption type) throws EnumParserException {
      String typeValue;

      // Without this check, the switch below would throw NullPointerException instead of
      // EnumParserException.
      if (type == null) {
         throw new EnumParserException(NULL_TYPE_VALUE);
      }

      switch (type) {
      // The label is the enum constant and the assigned value is the String field of the same
      // name; for example, NEW_FOLDER becomes "newFolder".
      case CUSTOM_LOCATION:
         typeValue = CUSTOM_LOCATION;
         break;
      case NEW_FOLDER:
         typeValue = NEW_FOLDER;
         break;
      default:
         throw new EnumParserException(String.format(UNPARSABLE_ENUM_TYPE, type));
      }

      return typeValue;
   }

   @Override
   public QtAdvancedMergeLocationOption parse(String typeValue) throws EnumParserException {
      QtAdvancedMergeLocationOption type;

      // A null String cannot be switched on, so it is rejected before the switch.
      if (typeValue == null) {
         throw new EnumParserException(NULL_STRING_VALUE);
      }

      switch (typeValue) {
      case CUSTOM_LOCATION:
         type = QtAdvancedMergeLocationOption.CUSTOM_LOCATION;
         break;
      case NEW_FOLDER:
         type = QtAdvancedMergeLocationOption.NEW_FOLDER;
         break;
      // Comparison uses String equality, so "NewFolder" or "" reaches this branch and is quoted in
      // the message.
      default:
         throw new EnumParserException(String.format(UNPARSABLE_STRING, typeValue));
      }

      return type;
   }
}
