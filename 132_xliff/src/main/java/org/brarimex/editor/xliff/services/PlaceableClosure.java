/*
 * Placeable closure kinds whose toInt returns a fixed order value: CLOSE gives 2, OPEN 1,
 * STANDALONE 0, the reverse of ordinal().
 */
package org.brarimex.editor.xliff.services;

public enum PlaceableClosure {

    CLOSE(2), OPEN(1), STANDALONE(0);

    private final int _orderOrdinal;

    PlaceableClosure(int orderOrdinal) {
        this._orderOrdinal = orderOrdinal;
    }

    public int toInt() {
        return getOrderOrdinal();
    }

    @Override
    public String toString() {
        return name();
    }

    private int getOrderOrdinal() {
        return _orderOrdinal;
    }

}
