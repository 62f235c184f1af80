/*
 * UI-side decimal separator choices, each pairing a stored value string with a localized display
 * name; parse maps a value string back to its constant.
 */
package org.brarimex.editor.preferences.transformer;

import java.util.HashMap;
import java.util.Map;

public enum DecimalSeparatorUIPreferenceType {

    PERIOD("period", Messages.getString("DecimalSeparatorUIPreferenceType.0")),
    COMMA("comma", Messages.getString("DecimalSeparatorUIPreferenceType.1"));

    private String _value;
    private String _displayName;
    /**
     * Filled from values() in the static block, keyed by value string.
     */
    private static final Map<String, DecimalSeparatorUIPreferenceType> map = new HashMap<>();

    static {
        for (DecimalSeparatorUIPreferenceType decimalSepType : values()) {
            map.put(decimalSepType.getValue(), decimalSepType);
        }
    }

    DecimalSeparatorUIPreferenceType(String value, String displayName) {
        _value = value;
        _displayName = displayName;
    }

    public static DecimalSeparatorUIPreferenceType parse(String value) {
        final DecimalSeparatorUIPreferenceType decimalSepType = map.get(value);
        // Lookup is exact and case-sensitive: "comma" parses, while "Comma" or null throw.
        if (decimalSepType == null) {
            throw new IllegalArgumentException("Decimal Separator type is null for value: " + value);
        }
        return decimalSepType;
    }

    public String getDisplayName() {
        return _displayName;
    }

    public String getValue() {
        return _value;
    }
}
