/*
 * A mutable record of twelve booleans, one for each part of a segment that an update may change,
 * such as edit status, engine id, lock, score, source and target content and review. Each flag is
 * read and written on its own, and nothing here combines or resets them. SegmentUpdaterResult
 * creates one instance in its constructor and hands it out by reference, so callers set flags
 * directly on that shared object.
 */
package org.brarimex.editor.xliff.segment;

public class SegmentUpdatedState {
    /**
     * Java starts every flag at false, so a new instance reports that nothing was updated.
     */
    private boolean _editStatusUpdated;
    private boolean _engineIdUpdated;
    private boolean _lockedSegmentUpdated;
    private boolean _replacementUpdated;
    private boolean _reviewUpdated;
    private boolean _scoreUpdated;
    private boolean _secondaryTmMatchUpdated;
    private boolean _sourceContentUpdated;
    private boolean _stateQualifierUpdated;
    private boolean _targetContentUpdated;
    private boolean _targetStateUpdated;
    private boolean _unconfirmedUpdated;

    public boolean isEditStatusUpdated() {
        return _editStatusUpdated;
    }

    public boolean isEngineIdUpdated() {
        return _engineIdUpdated;
    }

    public boolean isLockedSegmentUpdated() {
        return _lockedSegmentUpdated;
    }

    public boolean isReplacementUpdated() {
        return _replacementUpdated;
    }

    public boolean isReviewUpdated() {
        return _reviewUpdated;
    }

    public boolean isScoreUpdated() {
        return _scoreUpdated;
    }

    public boolean isSecondaryTmMatchUpdated() {
        return _secondaryTmMatchUpdated;
    }

    public boolean isSourceContentUpdated() {
        return _sourceContentUpdated;
    }

    public boolean isStateQualifierUpdated() {
        return _stateQualifierUpdated;
    }

    public boolean isTargetContentUpdated() {
        return _targetContentUpdated;
    }

    public boolean isTargetStateUpdated() {
        return _targetStateUpdated;
    }

    public boolean isUnconfirmedUpdated() {
        return _unconfirmedUpdated;
    }

    /**
     * Each setter is a plain assignment with no side effects on the other flags. For example,
     * setTargetContentUpdated(true) leaves isTargetStateUpdated false.
     */
    public void setEditStatusUpdated(boolean editStatusUpdated) {
        this._editStatusUpdated = editStatusUpdated;
    }

    public void setEngineIdUpdated(boolean engineIdUpdated) {
        this._engineIdUpdated = engineIdUpdated;
    }

    public void setLockedSegmentUpdated(boolean lockedSegmentUpdated) {
        this._lockedSegmentUpdated = lockedSegmentUpdated;
    }

    public void setReplacementUpdated(boolean replacementUpdated) {
        this._replacementUpdated = replacementUpdated;
    }

    public void setReviewUpdated(boolean reviewUpdated) {
        this._reviewUpdated = reviewUpdated;
    }

    public void setScoreUpdated(boolean scoreUpdated) {
        this._scoreUpdated = scoreUpdated;
    }

    public void setSecondaryTmMatchUpdated(boolean secondaryTmMatchUpdated) {
        this._secondaryTmMatchUpdated = secondaryTmMatchUpdated;
    }

    public void setSourceContentUpdated(boolean sourceContentUpdated) {
        this._sourceContentUpdated = sourceContentUpdated;
    }

    public void setStateQualifierUpdated(boolean stateQualifierUpdated) {
        this._stateQualifierUpdated = stateQualifierUpdated;
    }

    public void setTargetContentUpdated(boolean targetContentUpdated) {
        this._targetContentUpdated = targetContentUpdated;
    }

    public void setTargetStateUpdated(boolean targetStateUpdated) {
        this._targetStateUpdated = targetStateUpdated;
    }

    public void setUnconfirmedUpdated(boolean unconfirmedUpdated) {
        this._unconfirmedUpdated = unconfirmedUpdated;
    }
}
