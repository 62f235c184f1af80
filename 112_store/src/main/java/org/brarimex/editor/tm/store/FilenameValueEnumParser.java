/*
 * Translates FilenameValue constants to the text "original" or "filename" and back, giving one
 * stored spelling per constant. The two parse overloads are inverses over those constants. Null
 * input and any unmatched value end in EnumParserException, with a message naming the value.
 */
package org.brarimex.editor.tm.store;

import org.brarimex.editor.commons.services.parser.EnumParser;
import org.brarimex.editor.commons.services.parser.EnumParserException;
import org.brarimex.tm3.api.configuration.attributes.FilenameValue;

public class FilenameValueEnumParser implements EnumParser<FilenameValue> {

    protected static final String ORIGINAL = "original";
    protected static final String FILENAME = "filename";

    protected static final String NULL_STRING_VALUE = "stringValue for FilenameValue is null.";
    protected static final String NULL_TYPE_VALUE = "type for FilenameValue is null.";

    protected static final String UNPARSABLE_ENUM_TYPE = "FilenameValue %s isn't available.";
    protected static final String UNPARSABLE_STRING = "typeValue %s for FilenameValue isn't available.";

    @Override
    public String parse(FilenameValue type) throws EnumParserException {
        // Checked ahead of the switch, which would otherwise fail with NullPointerException on a
        // null enum.
        if (type == null) {
            throw new EnumParserException(NULL_TYPE_VALUE);
        }
        
        String typeValue;
        
        switch (type) {
        
            case ORIGINAL:
                typeValue = ORIGINAL;
                break;
    
            case FILENAME:
                typeValue = FILENAME;
                break;
    
            // Reached by any FilenameValue constant not mapped above, so such a constant is never
            // given a stored text form.
            default:
                throw new EnumParserException(
                        String.format(UNPARSABLE_ENUM_TYPE, type));
        }
        
        return typeValue;
    }

    @Override
    public FilenameValue parse(String typeValue) throws EnumParserException {
        if (typeValue == null) {
            throw new EnumParserException(NULL_STRING_VALUE);
        }
        
        FilenameValue type;
        
        // Exact match only: "filename" is accepted, while "FILENAME" or a padded string is not.
        switch (typeValue) {
        
            case ORIGINAL:
                type = FilenameValue.ORIGINAL;
                break;
    
            case FILENAME:
                type = FilenameValue.FILENAME;
                break;
    
            default:
                throw new EnumParserException(
                        String.format(UNPARSABLE_STRING, typeValue));
        }
        
        return type;
    }
}
