/*
 * Kinds of preference source, with a text-to-constant lookup built once at class load.
 */
package org.brarimex.editor.preferences.services;

import java.util.HashMap;
import java.util.Map;

public enum PreferencesType {
    DEFAULT, DUMMY, FACTORY, USER;

    private static final Map<String, PreferencesType> map = new HashMap<>();
    static {
        for (PreferencesType option : values()) {
            map.put(option.toString(), option);
        }
    }

    /**
     * Keys are the constant names from toString, so "USER" parses but "user", null or unknown text
     * throw IllegalArgumentException.
     */
    public static PreferencesType parse(String preferencesTypeString) {
        PreferencesType preferencesType = map.get(preferencesTypeString);
        if (preferencesType == null) {
            throw new IllegalArgumentException(
                    "preferencesType is null for PreferencesType value: " + preferencesTypeString);
        }
        return preferencesType;
    }
}
