/*
 * Lists navigation moves between terms, each with a display order separate from its declaration
 * order. The static block sorts a copy of values() by that order once, so sortedValues() returns
 * STAY, EXIT, NEXT, PREVIOUS, JUMP (orders 0 to 4).
 */
package org.brarimex.editor.terminologyadmin.actions;

import java.util.Arrays;

public enum TermNavigation {
    EXIT(1), JUMP(4), NEXT(2), PREVIOUS(3), STAY(0);

    private static final TermNavigation[] sortedValues;

    private final int _orderOrdinal;

    static {
        TermNavigation[] values = TermNavigation.values();
        sortedValues = Arrays.copyOf(values, values.length);
        Arrays.sort(sortedValues, (value1,
                        value2) -> value1.getOrderOrdinal() - value2.getOrderOrdinal());
    }

    public static TermNavigation[] sortedValues() {
        return sortedValues;
    }

    private TermNavigation(int orderOrdinal) {
        _orderOrdinal = orderOrdinal;
    }

    public int getOrderOrdinal() {
        return _orderOrdinal;
    }

    @Override
    public String toString() {
        return name();
    }
}
