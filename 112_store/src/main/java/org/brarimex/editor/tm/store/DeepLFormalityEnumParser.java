/*
 * Maps each DeepLFormality constant to its stored word, "default", "more" or "less", and back, for
 * an EnumParser. Both directions reject null with their own message and throw EnumParserException
 * for anything unmapped. As a result, the text produced by one parse overload for these three
 * constants is accepted by the other.
 */
package org.brarimex.editor.tm.store;

import org.brarimex.editor.commons.services.parser.EnumParser;
import org.brarimex.editor.commons.services.parser.EnumParserException;
import org.brarimex.tm3.mt.model.DeepLFormality;

public class DeepLFormalityEnumParser implements EnumParser<DeepLFormality> {

    protected static final String LESS = "less";
    protected static final String MORE = "more";
    protected static final String DEFAULT = "default";

    protected static final String NULL_STRING_VALUE = "stringValue for DeepLFormality is null.";
    protected static final String NULL_TYPE_VALUE = "type for DeepLFormality is null.";

    protected static final String UNPARSABLE_ENUM_TYPE = "DeepLFormality %s isn't available.";
    protected static final String UNPARSABLE_STRING = "typeValue %s for DeepLFormality isn't available.";

    @Override
    public DeepLFormality parse(String typeValue) throws EnumParserException {
        // Guarded first, because a switch on a null string throws NullPointerException.
        if (typeValue == null) {
            throw new EnumParserException(NULL_STRING_VALUE);
        }
        
        DeepLFormality type;
        
        // Case-sensitive: "more" maps to MORE, but "MORE" or "More" is rejected by the default
        // branch.
        switch (typeValue) {
        
            case DEFAULT:
                type = DeepLFormality.DEFAULT;
                break;
    
            case MORE:
                type = DeepLFormality.MORE;
                break;
    
            case LESS:
                type = DeepLFormality.LESS;
                break;
    
            default:
                throw new EnumParserException(
                        String.format(UNPARSABLE_STRING, typeValue));
        }
        
        return type;
    }

    @Override
    public String parse(DeepLFormality type) throws EnumParserException {
        if (type == null) {
            throw new EnumParserException(NULL_TYPE_VALUE);
        }
        
        String typeValue;
        
        switch (type) {
        
            case DEFAULT:
                typeValue = DEFAULT;
                break;
    
            case MORE:
                typeValue = MORE;
                break;
    
            case LESS:
                typeValue = LESS;
                break;
    
            // Reached by any constant not listed above, so adding one to DeepLFormality needs a
            // case in both methods.
            default:
                throw new EnumParserException(
                        String.format(UNPARSABLE_ENUM_TYPE, type));
        }
        
        return typeValue;
    }
}
