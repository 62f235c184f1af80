/*
 * Maps the diff highlighting strings "diffCharacters" and "diffWords" to constants through a table
 * filled from values() in the static block, with isValid to test a string and parse to convert it.
 * toString returns the stored string, so a constant turned into text parses back to itself.
 */
package org.brarimex.editor.quicktools.action;

import java.util.HashMap;
import java.util.Map;

public enum QtSegmentChangesDiffHighlightUIType {
    CHARACTER_BASED("diffCharacters"), WORD_BASED("diffWords");

    private final static Map<String, QtSegmentChangesDiffHighlightUIType> map = new HashMap<>();

    static {
        for (final QtSegmentChangesDiffHighlightUIType option : QtSegmentChangesDiffHighlightUIType.values()) {
            map.put(option.getValue(), option);
        }
    }

    public static boolean isValid(String diffHighlightOption) {
        return map.containsKey(diffHighlightOption);
    }

    /**
     * Lookup is exact: parse("diffWords") gives WORD_BASED, while an unknown string or null throws
     * IllegalArgumentException.
     */
    public static QtSegmentChangesDiffHighlightUIType parse(String diffHighlightOptionString) {
        final QtSegmentChangesDiffHighlightUIType diffHighlightOption = map.get(diffHighlightOptionString);

        if (diffHighlightOption == null) {
            throw new IllegalArgumentException(
                    "option is null for QtSegmentChangesDiffHighlightUIType value: " + diffHighlightOptionString);
        }

        return diffHighlightOption;
    }

    private final String _value;

    private QtSegmentChangesDiffHighlightUIType(final String value) {
        this._value = value;
    }

    public String getValue() {
        return _value;
    }

    @Override
    public String toString() {
        return _value;
    }

}
