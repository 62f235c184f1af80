/*
 * Two choices, each tied to a lower-case stored value. A static map from stored value to constant
 * is built once, when the enum loads, and backs both lookups.
 */
package org.brarimex.editor.preferences.services.items;

import java.util.HashMap;
import java.util.Map;

public enum QuickOpenTxlfChoice {
    QUICK("quick"), STANDARD("standard"); //$NON-NLS-1$ //$NON-NLS-2$

    private static final Map<String, QuickOpenTxlfChoice> map = new HashMap<String, QuickOpenTxlfChoice>();

    static {
        for (final QuickOpenTxlfChoice choice : values()) {
            map.put(choice.getValue(), choice);
        }
    }

    /**
     * Returns false for null or unknown values; HashMap allows a null key in the lookup.
     */
    public static boolean isValid(final String value) {
        return map.containsKey(value);
    }

    /**
     * Unlike isValid, an unknown value throws IllegalArgumentException here, so call isValid first
     * where input may be bad. The lookup is exact, so "Quick" with a capital fails.
     */
    public static QuickOpenTxlfChoice parse(final String choiceValue) {
        final QuickOpenTxlfChoice quickProjectChoice = map.get(choiceValue);
        
        if (quickProjectChoice == null) {
            throw new IllegalArgumentException("quickProjectOptions is null for value: " + choiceValue); //$NON-NLS-1$
        }
        
        return quickProjectChoice;
    }

    private final String _value;

    private QuickOpenTxlfChoice(final String value) {
        _value = value;
    }

    public String getValue() {
        return _value;
    }
}
