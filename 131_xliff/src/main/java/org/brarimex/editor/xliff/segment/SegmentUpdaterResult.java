/*
 * Collects the outcome of one segment update so callers can see what changed and what went wrong:
 * change flags, an added target revision, TM and transcheck errors, messages, and state captured
 * before the update. The constructor creates a fresh SegmentUpdatedState, an empty SegmentState
 * for the previous state and an empty set of disconnected TM ids. The getters return these same
 * objects, which callers fill in place. Other fields start at their defaults, false or null,
 * except the general error message, which starts as an empty string.
 */
package org.brarimex.editor.xliff.segment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.brarimex.editor.commons.error.ErrorMessageHolder;
import org.brarimex.editor.xliff.services.TranslationStatisticChanges;
import org.brarimex.editor.xliff.services.targetstate.ChangeTargetStateResult;
import org.brarimex.foundation3.xliff.model.XliffAltTranslation;
import org.brarimex.tm3.api.transcheck.SegmentError;

public class SegmentUpdaterResult {
    private ChangeTargetStateResult _changeTargetStateResult;
    private boolean _commited;
    private Set<String> _disconnectedTmIds;
    /**
     * Starting as "" means reading the message before any setter runs gives an empty string rather
     * than null.
     */
    private String _generalTranslationErrorMessage = "";
    private boolean _paragraphUpdated = false;
    /**
     * It is final and built once in the constructor, so getPreviousSegmentState always returns the
     * same object, and recording previous state means changing that object.
     */
    private final SegmentState _previousSegmentState;
    private boolean _ratingMissingUpdated;
    private String _restrictionMessage;
    private boolean _reviewRevisionAdded;
    private final SegmentUpdatedState _segmentUpdatedState;
    private TranslationStatisticChanges _segTranslationStateBeforeUpdate;
    private boolean _sourceRevisionAdded;
    private boolean _standaloneStatusUpdated;
    private boolean _statusUpdated = false;
    private XliffAltTranslation _targetRevision;
    private boolean _targetRevisionAdded;
    /**
     * This is separate from SegmentUpdatedState's target-state flag, and setting one never changes
     * the other.
     */
    private boolean _targetStateUpdated;
    private List<? extends ErrorMessageHolder> _tmErrors;

    private List<SegmentError> _transcheckErrors;

    private boolean _transcheckUpdated;

    /**
     * The explicit false and null assignments match Java's defaults. The real work is creating the
     * two nested state objects and the empty HashSet, so their getters do not return null on a
     * fresh result.
     */
    public SegmentUpdaterResult() {
        _standaloneStatusUpdated = false;
        _sourceRevisionAdded = false;
        _targetRevisionAdded = false;
        _targetRevision = null;
        _segmentUpdatedState = new SegmentUpdatedState();
        _previousSegmentState = new SegmentState();
        _disconnectedTmIds = new HashSet<String>();
    }

    public ChangeTargetStateResult getChangeTargetStateResult() {
        return _changeTargetStateResult;
    }

    /**
     * Returns the stored set itself, so ids added through it change this result. After
     * setDisconnectedTmIds(null) it returns null.
     */
    public Set<String> getDisconnectedTmIds() {
        return _disconnectedTmIds;
    }

    public String getGeneralTranslationErrorMessage() {
        return _generalTranslationErrorMessage;
    }

    public SegmentState getPreviousSegmentState() {
        return _previousSegmentState;
    }

    public String getRestrictionMessage() {
        return _restrictionMessage;
    }

    public SegmentUpdatedState getSegmentUpdatedState() {
        return _segmentUpdatedState;
    }

    /**
     * Reads the same field that setSegTranslatedBeforeUpdate writes, and returns null until that
     * setter runs.
     */
    public TranslationStatisticChanges getSegTranslatedBeforeUpdate() {
        return _segTranslationStateBeforeUpdate;
    }

    public XliffAltTranslation getTargetRevision() {
        return _targetRevision;
    }

    public List<? extends ErrorMessageHolder> getTmErrors() {
        return _tmErrors;
    }

    public List<SegmentError> getTranscheckErrors() {
        return _transcheckErrors;
    }

    public boolean isCommited() {
        return _commited;
    }

    public boolean isParagraphUpdated() {
        return _paragraphUpdated;
    }

    public boolean isRatingMissingUpdated() {
        return _ratingMissingUpdated;
    }

    public boolean isReviewRevisionAdded() {
        return _reviewRevisionAdded;
    }

    public boolean isSourceRevisionAdded() {
        return _sourceRevisionAdded;
    }

    public boolean isStandaloneStatusUpdated() {
        return _standaloneStatusUpdated;
    }

    public boolean isStatusUpdated() {
        return _statusUpdated;
    }

    public boolean isTargetRevisionAdded() {
        return _targetRevisionAdded;
    }

    public boolean isTargetStateUpdated() {
        return _targetStateUpdated;
    }

    public boolean isTranscheckUpdated() {
        return _transcheckUpdated;
    }

    public void setChangeTargetStateResult(ChangeTargetStateResult changeTargetStateResult) {
        this._changeTargetStateResult = changeTargetStateResult;
    }

    public void setCommited(boolean commited) {
        this._commited = commited;
    }

    public void setDisconnectedTmIds(Set<String> disconnectedTmIds) {
        this._disconnectedTmIds = disconnectedTmIds;
    }

    /**
     * This replaces the empty-string default outright, so passing null makes the getter return
     * null.
     */
    public void setGeneralTranslationErrorMessage(String generalMessage) {
        _generalTranslationErrorMessage = generalMessage;
    }

    public void setParagraphUpdated(boolean paragraphUpdated) {
        this._paragraphUpdated = paragraphUpdated;
    }

    public void setRatingMissingUpdated(boolean ratingMissingUpdated) {
        this._ratingMissingUpdated = ratingMissingUpdated;
    }

    public void setRestrictionMessage(String restrictionMessage) {
        this._restrictionMessage = restrictionMessage;
    }

    public void setReviewRevisionAdded(boolean reviewRevisionAdded) {
        this._reviewRevisionAdded = reviewRevisionAdded;
    }

    public void setSegTranslatedBeforeUpdate(TranslationStatisticChanges segTranslatedBeforeUpdate) {
        this._segTranslationStateBeforeUpdate = segTranslatedBeforeUpdate;
    }

    public void setSourceRevisionAdded(boolean sourceRevisionAdded) {
        this._sourceRevisionAdded = sourceRevisionAdded;
    }

    public void setStandaloneStatusUpdated(boolean standaloneStatusUpdated) {
        this._standaloneStatusUpdated = standaloneStatusUpdated;
    }

    public void setStatusUpdated(boolean statusUpdated) {
        this._statusUpdated = statusUpdated;
    }

    /**
     * This is the only place the added flag is set, and it follows the argument. A revision sets
     * the flag true, while null clears both the revision and the flag.
     */
    public void setTargetRevision(XliffAltTranslation targetRevision) {
        this._targetRevision = targetRevision;
        this._targetRevisionAdded = targetRevision != null;
    }

    public void setTargetStateUpdated(boolean targetStateUpdated) {
        this._targetStateUpdated = targetStateUpdated;
    }

    public void setTmErrors(List<? extends ErrorMessageHolder> tmErrors) {
        this._tmErrors = tmErrors;
    }

    public void setTranscheckErrors(List<SegmentError> transcheckErrors) {
        _transcheckErrors = transcheckErrors;
    }

    public void setTranscheckUpdated(boolean transcheckUpdated) {
        _transcheckUpdated = transcheckUpdated;
    }
}
