/*
 * Mutable bean that carries a pending id, a pressed key code and a checkbox state, and is handed
 * as the second argument to ParameterPreprocessor.processParameter.
 */
package org.brarimex.editor.actions.services.pending;

public class DialogResponse {

    private String  _pendingId;
    /**
     * Defaults to 0 until setPressedKey is called.
     */
    private int     _pressedKey;
    private boolean _checkBoxChecked;

    public String getPendingId() {
        return _pendingId;
    }

    public int getPressedKey() {
        return _pressedKey;
    }

    public boolean isCheckBoxChecked() {
        return _checkBoxChecked;
    }

    public void setCheckBoxChecked(boolean checkBoxChecked) {
        this._checkBoxChecked = checkBoxChecked;
    }

    public void setPendingId(String pendingId) {
        this._pendingId = pendingId;
    }

    public void setPressedKey(int pressedKey) {
        this._pressedKey = pressedKey;
    }

}
