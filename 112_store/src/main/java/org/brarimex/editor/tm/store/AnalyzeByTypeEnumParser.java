/*
 * Converts AnalyzeByType values to and from their stored text form, "segments" or "words", for an
 * EnumParser. The two parse overloads are exact inverses over those two constants. Both report
 * null or unmatched input by throwing EnumParserException rather than returning a value.
 */
package org.brarimex.editor.tm.store;

import org.brarimex.editor.commons.services.parser.EnumParser;
import org.brarimex.editor.commons.services.parser.EnumParserException;
import org.brarimex.editor.tm.services.AnalyzeByType;

public class AnalyzeByTypeEnumParser implements EnumParser<AnalyzeByType> {

    protected static final String SEGMENTS = "segments";
    protected static final String WORDS = "words";

    protected static final String NULL_STRING_VALUE = "stringValue for AnalyzeByType option is null.";
    protected static final String NULL_TYPE_VALUE = "type for AnalyzeByType option is null.";

    protected static final String UNPARSABLE_ENUM_TYPE = "AnalyzeByType %s option isn't available.";
    protected static final String UNPARSABLE_STRING = "typeValue %s for AnalyzeByType option isn't available.";

    @Override
    public String parse(AnalyzeByType type) throws EnumParserException {
        // Checked before the switch, since switching on a null enum would throw
        // NullPointerException instead of the parser's own exception.
        if (type == null) {
            throw new EnumParserException(NULL_TYPE_VALUE);
        }
        
        String typeValue;
        
        switch (type) {
        
            case SEGMENTS:
                typeValue = SEGMENTS;
                break;
    
            case WORDS:
                typeValue = WORDS;
                break;
    
            // Reached by any AnalyzeByType constant other than the two mapped here, so a new
            // constant needs a case in both methods.
            default:
                throw new EnumParserException(
                        String.format(UNPARSABLE_ENUM_TYPE, type));
        }
        
        return typeValue;
    }

    @Override
    public AnalyzeByType parse(String typeValue) throws EnumParserException {
        if (typeValue == null) {
            throw new EnumParserException(NULL_STRING_VALUE);
        }
        
        AnalyzeByType type;
        
        // The match is exact and case-sensitive: "words" parses, while "Words" or " words" falls
        // to the default branch and throws.
        switch (typeValue) {
        
            case SEGMENTS:
                type = AnalyzeByType.SEGMENTS;
                break;
    
            case WORDS:
                type = AnalyzeByType.WORDS;
                break;
    
            default:
                throw new EnumParserException(
                        String.format(UNPARSABLE_STRING, typeValue));
        }
        
        return type;
    }
}
