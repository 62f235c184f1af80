package org.brarimex.editor.bilingment.multi.impl;

/**
 * Holds, manipulates and provides a boolean value. Instances of this class not
 * thread-safe
 */
public class BooleanResult {

    private boolean _result;

    public BooleanResult(boolean result) {
        _result = result;
    }

    /**
     * Once true, the value stays true through further calls, since OR with any operand keeps it;
     * only setResult can clear it.
     */
    public void applyOR(boolean otherOperand) {
        _result = _result || otherOperand;
    }

    public boolean getResult() {
        return _result;
    }

    public void setResult(boolean result) {
        _result = result;
    }
}
