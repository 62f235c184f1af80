/*
 * Maps the string names of the no-match choices to enum constants: isValid tests a name, and parse
 * converts one.
 */
package org.brarimex.editor.quicktools.action;

import java.util.HashMap;
import java.util.Map;

public enum QtNoMatchUIType {
    CLEAR_EXISTING_TARGET("clearExistingTarget"), COPY_ALL_TAGS("copyAllTags"), COPY_SOURCE("copySource"),
    MAINTAIN_EXISTING_TARGET("maintainExistingTarget"), PRIMARY_MT("primaryMT");

    public static boolean isValid(String actionOnNoTmMatch) {
        return map.containsKey(actionOnNoTmMatch);
    }

    /**
     * An unknown name or null throws IllegalArgumentException rather than returning null.
     */
    public static QtNoMatchUIType parse(String name) {
        QtNoMatchUIType storingType = map.get(name);
        if (storingType == null) {
            throw new IllegalArgumentException("option is null for QtTxlfStoringType value: " + name);
        }
        return storingType;
    }

    /**
     * Filled in the static block, which runs only after every constant exists. Lookups use the
     * camel-case name, so "copySource" gives COPY_SOURCE but "COPY_SOURCE" is not found.
     */
    private static final Map<String, QtNoMatchUIType> map = new HashMap<String, QtNoMatchUIType>();

    private final String _name;

    static {
        for (QtNoMatchUIType option : values()) {
            map.put(option.getName(), option);
        }
    }

    private QtNoMatchUIType(final String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }

    @Override
    public String toString() {
        // Returns the string name, so the output of toString can be passed back to parse.
        return _name;
    }
}
