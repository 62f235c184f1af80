/*
 * Lists the grouping separator choices shown in the preferences UI, each with a stored string
 * value and a localized display name. A static map built from these values lets parse turn a
 * string such as "nbsp" back into its constant.
 */
package org.brarimex.editor.preferences.transformer;

import java.util.HashMap;
import java.util.Map;

public enum GroupingSeparatorUIPreferenceType {
    SPACE("space", Messages.getString("GroupingSeparatorUIPreferenceType.0")),
    PERIOD("period", Messages.getString("GroupingSeparatorUIPreferenceType.1")),
    COMMA("comma", Messages.getString("GroupingSeparatorUIPreferenceType.2")),
    NON_BREAKING_SPACE("nbsp", Messages.getString("GroupingSeparatorUIPreferenceType.3")),
    APOSTROPHE("apostrophe", Messages.getString("GroupingSeparatorUIPreferenceType.4")),
    BLANK("blank", Messages.getString("GroupingSeparatorUIPreferenceType.5"));

    private String _value;
    private String _displayName;
    
    /**
     * Keyed by each constant's value string. It is filled in the static block, which runs after
     * all the constants have been constructed.
     */
    private static final Map<String, GroupingSeparatorUIPreferenceType> map = new HashMap<>();

    static {
        for (GroupingSeparatorUIPreferenceType groupingSepType : GroupingSeparatorUIPreferenceType.values()) {
            map.put(groupingSepType.getValue(), groupingSepType);
        }
    }
 
    /**
     * The display name comes from Messages once for each constant, when the enum class is
     * initialised.
     */
    GroupingSeparatorUIPreferenceType(String value, String displayName) {
        _value = value;
        _displayName = displayName;
    }
    
    /**
     * An unknown value, or null, finds no entry and throws IllegalArgumentException. For example,
     * parse("comma") returns COMMA, and parse("Comma") throws.
     */
    public static GroupingSeparatorUIPreferenceType parse(String value) {
        GroupingSeparatorUIPreferenceType groupingSepType = map.get(value);
        if (groupingSepType == null) {
            throw new IllegalArgumentException("Grouping Separator type is null for value: " + value);
        }
        return groupingSepType;
    }
    
    public String getDisplayName() {
        return _displayName;
    }
    
    public String getValue() {
        return _value;
    }
}
