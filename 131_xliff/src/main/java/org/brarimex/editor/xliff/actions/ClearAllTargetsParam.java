/*
 * Carries the two flags ClearAllTargetsAction reads: whether the user already confirmed the
 * warning, which skips the dialog on rerun, and whether the project warning should be turned off
 * before clearing.
 */
package org.brarimex.editor.xliff.actions;

public class ClearAllTargetsParam extends IterationActionParameter {

    private boolean _continueFurtherProcess;

    private boolean _doNotWarnAgain;

    public boolean isContinueFurtherProcess() {
        return _continueFurtherProcess;
    }

    public boolean isDoNotWarnAgain() {
        return _doNotWarnAgain;
    }

    public void setContinueFurtherProcess(boolean continueFurtherProcess) {
        this._continueFurtherProcess = continueFurtherProcess;
    }

    public void setDoNotWarnAgain(boolean doNotWarnAgain) {
        this._doNotWarnAgain = doNotWarnAgain;
    }

}
