/*
 * Carries the copy type name and the flags that take the warning dialog's answer into the next run
 * of CopySourceUntilModifiedAction. The document id and segment indices used with it are
 * inherited.
 */
package org.brarimex.editor.xliff.actions;

public class CopySourceUntilModifiedParameter extends IterationActionParameter {

    /**
     * Must be the exact name of a CopySourceUIActionType constant; checkParameter rejects any
     * other value.
     */
    private String _typeOfCopying;

    /**
     * Copied from the dialog checkbox; when true, the matching warning is switched off in the
     * project configuration.
     */
    private boolean _doNotWarnAgain;

    private boolean _openCurrentSegment;

    /**
     * Set by a key 0 answer or by a disabled warning; the action class itself never reads it.
     */
    private boolean _overwrite;

    /**
     * When true, longProcess runs no iteration and opens the current segment only if
     * openCurrentSegment is set.
     */
    private boolean _skipFurtherProcess;

    public String getTypeOfCopying() {
        return _typeOfCopying;
    }

    public boolean isDoNotWarnAgain() {
        return _doNotWarnAgain;
    }

    public boolean isOpenCurrentSegment() {
        return _openCurrentSegment;
    }

    public boolean isOverwrite() {
        return _overwrite;
    }

    public boolean isSkipFurtherProcess() {
        return _skipFurtherProcess;
    }

    public void setDoNotWarnAgain(boolean doNotWarnAgain) {
        _doNotWarnAgain = doNotWarnAgain;
    }

    public void setOpenCurrentSegment(boolean openCurrentSegment) {
        _openCurrentSegment = openCurrentSegment;
    }

    public void setOverwrite(boolean overwrite) {
        _overwrite = overwrite;
    }

    public void setSkipFurtherProcess(boolean skipFurtherProcess) {
        _skipFurtherProcess = skipFurtherProcess;
    }

    public void setTypeOfCopying(String typeOfCopying) {
        _typeOfCopying = typeOfCopying;
    }
}
