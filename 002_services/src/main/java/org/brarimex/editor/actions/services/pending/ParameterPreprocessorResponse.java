/*
 * Mutable result of ParameterPreprocessor.processParameter, made of three independent boolean
 * flags that the preprocessor sets and its caller reads.
 */
package org.brarimex.editor.actions.services.pending;

public class ParameterPreprocessorResponse {

    private boolean _skipFuther;
    private boolean _closeMessageDialog;
    private boolean _closeTranscheckMessageDialog;

    /**
     * Sets no field, so every flag starts false; NullPreprocessor returns exactly this default
     * object.
     */
    public ParameterPreprocessorResponse() {
    }

    public boolean isCloseMessageDialog() {
        return _closeMessageDialog;
    }

    public boolean isCloseTranscheckMessageDialog() {
        return _closeTranscheckMessageDialog;
    }

    public boolean isSkipFuther() {
        return _skipFuther;
    }

    public void setCloseMessageDialog(boolean closeMessageDialog) {
        this._closeMessageDialog = closeMessageDialog;
    }

    public void setCloseTranscheckMessageDialog(boolean closeTranscheckMessageDialog) {
        this._closeTranscheckMessageDialog = closeTranscheckMessageDialog;
    }

    public void setSkipFuther(boolean skipFuther) {
        this._skipFuther = skipFuther;
    }

}
