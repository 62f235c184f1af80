/*
 * Converts each QtAdvancedMergeFileOption to a fixed string key and back, using two parse
 * overloads that share the same constants. A key produced by the enum overload is therefore
 * accepted by the string overload. Both overloads throw EnumParserException on null or an
 * unmatched value rather than returning null.
 */
package org.brarimex.editor.quicktools.services.parsers;

import org.brarimex.editor.commons.services.parser.EnumParser;
import org.brarimex.editor.commons.services.parser.EnumParserException;
import org.brarimex.editor.quicktools.services.items.QtAdvancedMergeFileOption;

public class QtAdvancedMergeFileOptionEnumParser implements EnumParser<QtAdvancedMergeFileOption> {

   protected static final String NULL_TYPE_VALUE = "type for QtAdvancedMergeFileOption is null.";
   protected static final String UNPARSABLE_ENUM_TYPE = "QtAdvancedMergeFileOption '%s' isn't available.";
   /**
    * The string overload matches these two keys exactly, so the case must agree; for example,
    * "createnewmerged" is rejected.
    */
   protected static final String CREATE_NEW = "createNewMerged";
   protected static final String UPDATE_EXISTING = "updateExistingFile";
   protected static final String NULL_STRING_VALUE = "stringValue for QtAdvancedMergeFileOption is null.";
   protected static final String UNPARSABLE_STRING = "stringValue for QtAdvancedMergeFileOption '%s' isn't available.";

   @Override
   public String parse(QtAdvancedMergeFileOption type) throws EnumParserException {
      String typeValue;

      // A switch on a null enum would throw NullPointerException, so null is rejected here with a
      // readable message.
      if (type == null) {
         throw new EnumParserException(NULL_TYPE_VALUE);
      }

      switch (type) {
      // Case labels in an enum switch name enum constants, but the assigned CREATE_NEW is the
      // String field. So CREATE_NEW yields "createNewMerged".
      case CREATE_NEW:
         typeValue = CREATE_NEW;
         break;
      case UPDATE_EXISTING:
         typeValue = UPDATE_EXISTING;
         break;
      default:
         throw new EnumParserException(String.format(UNPARSABLE_ENUM_TYPE, type));
      }

      return typeValue;
   }

   @Override
   public QtAdvancedMergeFileOption parse(String typeValue) throws EnumParserException {
      QtAdvancedMergeFileOption type;

      // Needed because a switch on a null String throws NullPointerException.
      if (typeValue == null) {
         throw new EnumParserException(NULL_STRING_VALUE);
      }

      switch (typeValue) {
      case CREATE_NEW:
         type = QtAdvancedMergeFileOption.CREATE_NEW;
         break;
      case UPDATE_EXISTING:
         type = QtAdvancedMergeFileOption.UPDATE_EXISTING;
         break;
      // Any text other than the two exact keys, including one with extra spaces, ends here.
      default:
         throw new EnumParserException(String.format(UNPARSABLE_STRING, typeValue));
      }

      return type;
   }

}
