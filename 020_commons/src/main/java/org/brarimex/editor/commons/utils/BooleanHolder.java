/*
 * Holds a mutable boolean that callers can fold conditions into step by step.
 */
package org.brarimex.editor.commons.utils;

public class BooleanHolder {

    private boolean _value;

    public BooleanHolder(boolean value) {
        _value = value;
    }

    /**
     * Stores and returns the combined result. For example, true, then applyAnd(false), gives
     * false, and then applyOr(true) gives true.
     */
    public boolean applyAnd(boolean operand) {
        _value = _value && operand;
        return _value;
    }

    public boolean applyOr(boolean operand) {
        _value = _value || operand;
        return _value;
    }

    public boolean getValue() {
        return _value;
    }

    public void setValue(boolean value) {
        _value = value;
    }
}
