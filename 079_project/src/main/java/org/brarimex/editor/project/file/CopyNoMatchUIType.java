/*
 * Three UI options keyed by the strings copySourceOnNoMatch, copyAllTagsOnNoMatch and doNothing,
 * each with a localized description fetched when the enum is initialized. The static block indexes
 * every constant by its value so isValid and parse can look strings up.
 */
package org.brarimex.editor.project.file;

import java.util.HashMap;
import java.util.Map;

public enum CopyNoMatchUIType {

    COPY_SOURCE("copySourceOnNoMatch", Messages.getString("CopyNoMatchUIType.0")),
    COPY_TAGS("copyAllTagsOnNoMatch", Messages.getString("CopyNoMatchUIType.1")),
    DO_NOTHING("doNothing", Messages.getString("CopyNoMatchUIType.2"));

    private final static Map<String, CopyNoMatchUIType> map = new HashMap<String, CopyNoMatchUIType>();

    public static boolean isValid(String copyNoMatchTypeString) {
        return map.containsKey(copyNoMatchTypeString);
    }

    /**
     * Needs the full value string: parse("doNothing") returns DO_NOTHING, but the constant name
     * "DO_NOTHING" throws IllegalArgumentException; isValid answers the same question without an
     * exception.
     */
    public static CopyNoMatchUIType parse(String copyNoMatchTypeString) {
        
        CopyNoMatchUIType copyNoMatchType = map.get(copyNoMatchTypeString);
        
        if (copyNoMatchType == null) {
            throw new IllegalArgumentException("copyNoMatchUIType is null for value: " + copyNoMatchTypeString);
        }
        
        return copyNoMatchType;
    }

    static {
        for (CopyNoMatchUIType copyNoMatchType : values()) {
            map.put(copyNoMatchType.getValue(), copyNoMatchType);
        }
    }

    private final String _value;

    private final String _description;

    CopyNoMatchUIType(String value, String description) {
        this._value = value;
        this._description = description;
    };
    
    public String getDescription() {
        return this._description;
    }

    public String getValue() {
        return this._value;
    }
    
}
