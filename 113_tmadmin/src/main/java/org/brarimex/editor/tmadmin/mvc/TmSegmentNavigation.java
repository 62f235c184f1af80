/*
 * Navigation actions whose fixed order ordinal differs from declaration order. The static block
 * sorts a copy of values() by that ordinal, so sortedValues()[i] is the constant with ordinal i:
 * STAY 0, EXIT 1, NEXT 2, PREVIOUS 3, JUMP 4.
 */
package org.brarimex.editor.tmadmin.mvc;

import java.util.Arrays;

public enum TmSegmentNavigation {

    EXIT(1),
    JUMP(4),
    NEXT(2),
    PREVIOUS(3),
    STAY(0);

    private static final TmSegmentNavigation[] sortedValues;

    static {
        TmSegmentNavigation[] temp = values();
        sortedValues = Arrays.copyOf(temp, temp.length);
        Arrays.sort(sortedValues, (o1, o2) -> o1.getOrderOrdinal() - o2.getOrderOrdinal());
    }

    /**
     * Returns the shared array itself, so writing into it changes the order for every caller.
     */
    public static TmSegmentNavigation[] sortedValues() {
        return sortedValues;
    }

    private final int _orderOrdinal;

    TmSegmentNavigation(int orderOrdinal) {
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
