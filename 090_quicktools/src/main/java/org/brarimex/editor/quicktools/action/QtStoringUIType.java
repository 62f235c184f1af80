/*
 * Maps the storing choice strings "nextToSource", "insideSubfolder" and "doNotCreate" to constants
 * through a table filled from values() in the static block. isValid tests a string, parse converts
 * it, and toString returns that same string.
 */
package org.brarimex.editor.quicktools.action;

import java.util.HashMap;
import java.util.Map;

public enum QtStoringUIType {
    NEXT_TO_SOURCE("nextToSource"), STRUCTURE_INSIDE_SUBFOLDER("insideSubfolder"),
    DO_NOT_CREATE("doNotCreate");

    private final static Map<String, QtStoringUIType> map = new HashMap<>();

    static {
        for (final QtStoringUIType option : QtStoringUIType.values()) {
            map.put(option.getName(), option);
        }
    }

    public static boolean isValid(String storingType) {
        return map.containsKey(storingType);
    }

    /**
     * Lookup is exact and case-sensitive: parse("insideSubfolder") gives
     * STRUCTURE_INSIDE_SUBFOLDER, while unknown text or null throws IllegalArgumentException.
     */
    public static QtStoringUIType parse(String name) {
        final QtStoringUIType storingType = map.get(name);

        if (storingType == null) {
            throw new IllegalArgumentException("xliff is null for QtTxlfStoringType value: " + name);
        }

        return storingType;
    }

    private final String _name;

    private QtStoringUIType(final String name) {
        this._name = name;
    }

    public String getName() {
        return _name;
    }

    @Override
    public String toString() {
        return _name;
    }

}
