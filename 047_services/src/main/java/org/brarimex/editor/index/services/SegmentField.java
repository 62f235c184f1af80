/*
 * Lists the fields that filters and sorters request. Each field carries an order ordinal that
 * differs from its declaration position: SOURCE has ordinal() 3 but order ordinal 0.
 */
package org.brarimex.editor.index.services;

/**
 * All fields used in search and sorting.
 * 
 * 
 */
public enum SegmentField {
    COMBINED_INT_1(2),

    COMBINED_INT_2(3),

    CUSTOM_ATTRIBUTES(4),

    SOURCE(0),

    TARGET(1);

    private final int _orderOrdinal;

    private SegmentField(int orderOrdinal) {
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
