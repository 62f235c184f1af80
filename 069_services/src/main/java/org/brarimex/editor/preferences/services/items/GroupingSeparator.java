/*
 * Maps each grouping separator choice to one character: space, period, comma, non-breaking space
 * (U+00A0), apostrophe, or for BLANK the letter b.
 */
package org.brarimex.editor.preferences.services.items;

public enum GroupingSeparator {

    SPACE(' '),
    PERIOD('.'),
    COMMA(','),
    NON_BREAKING_SPACE('\u00A0'),
    APOSTROPHE('\''),
    BLANK('b');
    
    private final char _value;
    
    GroupingSeparator(char value) {
        _value = value;
    }
    
    public char getValue() {
        return _value;
    }
}
