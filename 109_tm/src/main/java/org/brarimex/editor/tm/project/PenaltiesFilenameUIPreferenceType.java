/*
 * Defines the two UI choices for the penalties filename preference. Each choice pairs a stored
 * value string with a display name that is looked up through Messages when the class initializes.
 * parse maps a stored string back to its constant through a lookup table filled once from
 * values().
 */
package org.brarimex.editor.tm.project;

import java.util.HashMap;
import java.util.Map;

public enum PenaltiesFilenameUIPreferenceType {

    ORIGINAL("original", Messages.getString("PenaltiesFilenameUIPreferenceType.0")),
    FILENAME("filename", Messages.getString("PenaltiesFilenameUIPreferenceType.1"));

    private static final Map<String, PenaltiesFilenameUIPreferenceType> map = new HashMap<String, PenaltiesFilenameUIPreferenceType>();

    private String _value;
    private String _displayName;

    static {

        // This block runs after both constants are constructed, so values() is complete and each
        // getValue() key is already set.
        for (PenaltiesFilenameUIPreferenceType filenameType : PenaltiesFilenameUIPreferenceType.values()) {
            map.put(filenameType.getValue(), filenameType);
        }

    }

    private PenaltiesFilenameUIPreferenceType(String value, String displayName) {
        this._value = value;
        this._displayName = displayName;

    }

    /**
     * Lookup is exact and case-sensitive: parse("filename") returns FILENAME, while "Filename",
     * null or any other unknown string throws.
     */
    public static PenaltiesFilenameUIPreferenceType parse(String value) {
        PenaltiesFilenameUIPreferenceType filenameType = map.get(value);

        if (filenameType == null) {
            throw new IllegalArgumentException("Filename type is null for value: " + value);
        }
        return filenameType;
    }

    public String getDisplayName() {
        return this._displayName;
    }

    public String getValue() {
        return this._value;
    }
}
