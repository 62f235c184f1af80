/*
 * Parameter for marking all target states: it carries the phase type string plus two flags. One
 * flag tells the processor to only scan for empty targets. The other records that the user chose
 * to continue after the empty-targets warning.
 */
package org.brarimex.editor.xliff.actions.targetstate;

import org.brarimex.editor.xliff.actions.IterationActionParameter;

public class MarkAllTargetStatesParameter extends IterationActionParameter {

    /**
     * True only during the scan-only pass; continueToChangeStates sets it back to false before
     * states are changed.
     */
    private boolean _checkAnyTargetEmpty;

    /**
     * Set by the warning dialog's preprocessor: true for YES, false for NO.
     */
    private boolean _continueAfterEmptyTargetsWarn;

    private String _phaseType;

    public MarkAllTargetStatesParameter() {
    }

    public String getPhaseType() {
        return _phaseType;
    }

    public boolean isCheckAnyTargetEmpty() {
        return _checkAnyTargetEmpty;
    }

    public boolean isContinueAfterEmptyTargetsWarn() {
        return _continueAfterEmptyTargetsWarn;
    }

    public void setCheckAnyTargetEmpty(boolean checkAnyTargetEmpty) {
        _checkAnyTargetEmpty = checkAnyTargetEmpty;
    }

    public void setContinueAfterEmptyTargetsWarn(boolean continueAfterEmptyTargetsWarn) {
        _continueAfterEmptyTargetsWarn = continueAfterEmptyTargetsWarn;
    }

    public void setPhaseType(String phaseType) {
        _phaseType = phaseType;
    }

}
