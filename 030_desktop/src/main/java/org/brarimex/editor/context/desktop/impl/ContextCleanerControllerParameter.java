/*
 * Carries the six preference flags that ContextCleanerController.handle copies into project
 * configuration items, as a plain bean with one getter and one setter per field.
 */
package org.brarimex.editor.context.desktop.impl;

public class ContextCleanerControllerParameter {

    /**
     * Applied to the placeables item. Like every flag here it defaults to false, so a flag that is
     * never set turns its setting off when the controller applies it.
     */
    private boolean _alwaysDeleteBadTags;

    /**
     * This flag and the next three are written into the editor layout item.
     */
    private boolean _automaticallyLeverageFirstSegment;

    private boolean _automaticallyLeverageNextSegment;

    private boolean _automaticallyOpenLastEditedSegment;

    private boolean _cursorOnTheEnd;

    /**
     * This is the only flag stored in the general preferences item, where it is passed to
     * setAutomaticallyOpenLivePreview.
     */
    private boolean _automaticallyOpenLivePreviewForSupportedFiles;

    public boolean isAlwaysDeleteBadTags() {
        return _alwaysDeleteBadTags;
    }

    public boolean isAutomaticallyLeverageFirstSegment() {
        return _automaticallyLeverageFirstSegment;
    }

    public boolean isAutomaticallyLeverageNextSegment() {
        return _automaticallyLeverageNextSegment;
    }

    public boolean isAutomaticallyOpenLastEditedSegment() {
        return _automaticallyOpenLastEditedSegment;
    }

    public boolean isAutomaticallyOpenLivePreviewForSupportedFiles() {
        return _automaticallyOpenLivePreviewForSupportedFiles;
    }

    public boolean isCursorOnTheEnd() {
        return _cursorOnTheEnd;
    }

    /**
     * The setter parameter names differ from the field names; each setter only stores its argument
     * in the matching field.
     */
    public void setAlwaysDeleteBadTags(boolean automaticallyRemoveIncompletePairedTags) {
        _alwaysDeleteBadTags = automaticallyRemoveIncompletePairedTags;
    }

    public void setAutomaticallyLeverageFirstSegment(boolean automaticallyLeverageTheFirstSegment) {
        _automaticallyLeverageFirstSegment = automaticallyLeverageTheFirstSegment;
    }

    public void setAutomaticallyLeverageNextSegment(boolean nextPreviousSegmentTMCommitActionLeveragesNextPreviousSegment) {
        _automaticallyLeverageNextSegment = nextPreviousSegmentTMCommitActionLeveragesNextPreviousSegment;
    }

    public void setAutomaticallyOpenLastEditedSegment(boolean automaticallyOpenTheLastEditedSegmentWhenOpeningAFile) {
        _automaticallyOpenLastEditedSegment = automaticallyOpenTheLastEditedSegmentWhenOpeningAFile;
    }

    public void setAutomaticallyOpenLivePreviewForSupportedFiles(boolean automaticallyOpenLivePreviewForSupportedFiles) {
        _automaticallyOpenLivePreviewForSupportedFiles = automaticallyOpenLivePreviewForSupportedFiles;
    }

    public void setCursorOnTheEnd(boolean cursorOnTheEnd) {
        _cursorOnTheEnd = cursorOnTheEnd;
    }
}
