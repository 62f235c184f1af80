package org.brarimex.editor.xliff.actions;

/**
 * Parameter for the RemoveAllTags Action.
 *
 */
public class RemoveAllTagsParam extends IterationActionParameter {

    /**
     * Indicates that processing goes on past the warning dialog
     */
    private boolean _continueFurtherProcess;

    /**
     * Indicates that Warn Message must not be shown
     */
    private boolean _doNotWarnAgain;

    /**
     * Indicates whether the current segment must be opened
     */
    private boolean _openCurrentSegment;

    /**
     * Set to true only when the user answers Yes in the warning dialog; false means the dialog may
     * still have to be shown.
     */
    public boolean isContinueFurtherProcess() {
        return _continueFurtherProcess;
    }

    /**
     * When true, a run that goes ahead also turns the warning off in the project configuration.
     */
    public boolean isDoNotWarnAgain() {
        return _doNotWarnAgain;
    }

    public boolean isOpenCurrentSegment() {
        return _openCurrentSegment;
    }

    public void setContinueFurtherProcess(boolean continueFurtherProcess) {
        _continueFurtherProcess = continueFurtherProcess;
    }

    public void setDoNotWarnAgain(boolean doNotWarnAgain) {
        _doNotWarnAgain = doNotWarnAgain;
    }

    public void setOpenCurrentSegment(boolean openCurrentSegment) {
        _openCurrentSegment = openCurrentSegment;
    }

}
