/*
 * Enum of the copy-source choices offered in the preferences. Each constant carries a localized
 * display text, an option key used to store the choice, and an order number for display. A static
 * block builds a lookup from option key to constant, so parse can map a stored string back to a
 * constant. The same block builds a copy of the constants sorted by order number, which
 * sortedValues returns.
 */
package org.brarimex.editor.tm.copysource;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public enum CopySourceUIPreferenceType {

    /**
     * Order numbers run TEXT_PLAC 0, TEXT 1, TEXT_PLAC_TERM_REPL 2, TEXT_TERM_REPL 3,
     * TEXT_PLAC_TERM_INCL 4, TEXT_TERM_INCL 5, so sortedValues lists TEXT_PLAC before TEXT despite
     * declaration order; display texts are read from Messages once, at class initialization.
     */
    TEXT(Messages.getString("CopySourcePreferencesOption.1"), "COPY_SOURCE", 1), TEXT_PLAC(
            Messages.getString("CopySourcePreferencesOption.0"), "COPY_ALL", 0), TEXT_PLAC_TERM_INCL(
                    Messages.getString("CopySourcePreferencesOption.4"), "COPY_ALL_COMB_DUPL", 4), TEXT_PLAC_TERM_REPL(
                            Messages.getString("CopySourcePreferencesOption.2"), "COPY_ALL_COMB", 2), TEXT_TERM_INCL(
                                    Messages.getString("CopySourcePreferencesOption.5"), "COPY_SOURCE_COMB_DUPL",
                                    5), TEXT_TERM_REPL(Messages.getString("CopySourcePreferencesOption.3"),
                                            "COPY_SOURCE_COMB", 3);

    private static final Map<String, CopySourceUIPreferenceType> map;

    private static final CopySourceUIPreferenceType[] sortedValues;

    /**
     * Takes an option key, not a constant name: parse("COPY_ALL") gives TEXT_PLAC, while
     * parse("TEXT_PLAC") or parse(null) finds nothing and throws IllegalArgumentException.
     */
    public static CopySourceUIPreferenceType parse(String option) {
        CopySourceUIPreferenceType result = map.get(option);

        if (result == null) {
            throw new IllegalArgumentException("CopySourcePreferencesOption is null for option: " + option);
        }

        return result;
    }

    /**
     * Returns the single shared array, so writing into it changes the order every later caller
     * sees.
     */
    public static CopySourceUIPreferenceType[] sortedValues() {
        return sortedValues;
    }

    private final String _displayText;

    private final String _option;

    private final int _orderOrdinal;

    static {
        map = new HashMap<>();

        for (CopySourceUIPreferenceType type : values()) {
            map.put(type.getOption(), type);
        }
        CopySourceUIPreferenceType[] allOptions = values();
        sortedValues = Arrays.copyOf(allOptions, allOptions.length);

        Arrays.sort(sortedValues,
                (option1, option2) -> option1.getOrderOrdinal() - option2.getOrderOrdinal());

    }

    CopySourceUIPreferenceType(String displayText, String option, int orderOrdinal) {
        _displayText = displayText;
        _orderOrdinal = orderOrdinal;
        _option = option;
    }

    public String getDisplayText() {
        return _displayText;
    }

    public String getOption() {
        return _option;
    }

    @Override
    public String toString() {
        return name();
    }

    private int getOrderOrdinal() {
        return _orderOrdinal;
    }
}
