/*
 * Lists the moves available after an update, each with an order ordinal, and offers them sorted by
 * that ordinal.
 */
package org.brarimex.editor.xliff.mvc.updatesegment;

import java.util.Arrays;

public enum UpdateSegmentNavigation {
    /**
     * Declared alphabetically, so values() gives EXIT, JUMP, NEXT, PREVIOUS, STAY rather than
     * ordinal order.
     */
    EXIT(1), JUMP(4), NEXT(2), PREVIOUS(3), STAY(0);

    private static final UpdateSegmentNavigation[] sortedValues;

    static {
        final UpdateSegmentNavigation[] allNavigations = values();
        sortedValues = Arrays.copyOf(allNavigations, allNavigations.length);
        // Sorting the copy leaves values() untouched and gives STAY, EXIT, NEXT, PREVIOUS, JUMP.
        Arrays.sort(sortedValues, (one, other) -> one.getOrderOrdinal() - other.getOrderOrdinal());
    }

    /**
     * Returns the shared static array itself, so a caller writing into it changes what every later
     * caller sees.
     */
    public static UpdateSegmentNavigation[] sortedValues() {
        return sortedValues;
    }

    private final int _orderOrdinal;

    UpdateSegmentNavigation(int orderOrdinal) {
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
