/*
 * Lists the formality choices offered in the UI. Each pairs a stored string value with a localized
 * display name, and parse maps a stored value back to its constant through a lookup map built once
 * at class load.
 */
package org.brarimex.editor.tm.project;

import java.util.HashMap;
import java.util.Map;

public enum DeepLFormalityUIPreferenceType {

    DEFAULT("default", Messages.getString("DeepLFormalityUIPreferenceType.0")), //$NON-NLS-1$
    MORE("more", Messages.getString("DeepLFormalityUIPreferenceType.1")), //$NON-NLS-1$
    LESS("less", Messages.getString("DeepLFormalityUIPreferenceType.2")); //$NON-NLS-1$

    private String _value;

    private String _displayName;

    /**
     * Keyed by getValue() and filled in the static block, which runs after all constants exist.
     * The three values are distinct, so no entry overwrites another.
     */
    private static final Map<String, DeepLFormalityUIPreferenceType> map = new HashMap<>();

    static {
        for (DeepLFormalityUIPreferenceType formality : DeepLFormalityUIPreferenceType.values()) {
            map.put(formality.getValue(), formality);
        }
    }

    private DeepLFormalityUIPreferenceType(String value, String displayName) {
        _value = value;
        _displayName = displayName;
    }

    public static DeepLFormalityUIPreferenceType parse(String value) {

        // Lookup is exact and case-sensitive: parse("more") returns MORE, while parse("More") or
        // null finds no entry and throws IllegalArgumentException.
        DeepLFormalityUIPreferenceType formality = map.get(value);
        if (formality != null) {
            return formality;
        } else {
            throw new IllegalArgumentException("DeepLFormality type is null for value: " + value); //$NON-NLS-1$
        }
    }

    public String getDisplayName() {
        return _displayName;
    }

    public String getValue() {
        return _value;
    }
}
