package org.brarimex.editor.commons.utils;

/**
 * A mutable int, for counters shared with lambdas and called methods.
 */
public class IntHolder {

    private int _value;

    public IntHolder(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }

    public void increment() {
        // Past Integer.MAX_VALUE it wraps to Integer.MIN_VALUE.
        _value++;
    }
}
