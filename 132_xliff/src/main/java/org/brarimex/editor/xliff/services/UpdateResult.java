/*
 * Mutable result holder that an update operation fills through its setters and callers read back
 * through its getters. It has no constructor logic, so every boolean flag starts false and every
 * object field starts null until it is set. Setters store the reference they are given, so later
 * changes to a passed list or set show through the getters. Only one answer is computed rather
 * than stored: whether the target state changed is derived from the held state-change result.
 */
package org.brarimex.editor.xliff.services;

import java.util.List;
import java.util.Set;

import org.brarimex.editor.commons.error.ErrorMessageHolder;
import org.brarimex.editor.xliff.services.targetstate.ChangeTargetStateResult;
import org.brarimex.tm3.api.transcheck.SegmentError;

/**
 * This class stores the 
 * (1)flags indicating which fields of xliff segment or related objects has been modified, 
 * (2)some operation errors 
 * (3)operation results.
 */

public class UpdateResult {

    /**
     * Each boolean flag defaults to false, so a flag that is never set reads as "not modified" or
     * "not done".
     */
    private boolean _sourceContentModified;

    private boolean _targetContentModified;

    private boolean _segmentModified;

    /**
     * Spelled as it stands; isCommited and setCommited pair with it.
     */
    private boolean _commited;

    private boolean _reviewUpdated;

    private boolean _reviewRevisionAdded;

    /**
     * The wildcard type lets the setter accept a list of any ErrorMessageHolder subtype; through
     * this type the list can be read but not added to, except with null.
     */
    private List<? extends ErrorMessageHolder> _tmErrors;
    /**
     * Stored apart from the per-TM error list; null means no general message was set.
     */
    private String _generalTranslationErrorMessage;

    private List<SegmentError> _transcheckErrors;

    /**
     * Spelled as it stands; getDiconnectedTmIds and setDiconnectedTmIds pair with it, and it stays
     * null unless the setter is called.
     */
    private Set<String> _diconnectedTmIds;

    private TranslationStatisticChanges _translationStatisticChanges;

    /**
     * Also drives isTargetStateModified, so it is more than a passive value.
     */
    private ChangeTargetStateResult _changeTargetStateResult;

    private String _restrictionMessage;


    public ChangeTargetStateResult getChangeTargetStateResult() {
        return _changeTargetStateResult;
    }

    public Set<String> getDiconnectedTmIds() {
        return _diconnectedTmIds;
    }

    public String getGeneralTranslationErrorMessage() {
        return _generalTranslationErrorMessage;
    }

    public String getRestrictionMessage() {
        return _restrictionMessage;
    }

    public List<? extends ErrorMessageHolder> getTmErrors() {
        return _tmErrors;
    }

    public List<SegmentError> getTranscheckErrors() {
        return _transcheckErrors;
    }

    public TranslationStatisticChanges getTranslationStatisticChanges() {
        return _translationStatisticChanges;
    }

    public boolean isCommited() {
        return _commited;
    }

    public boolean isReviewRevisionAdded() {
        return _reviewRevisionAdded;
    }

    public boolean isReviewUpdated() {
        return _reviewUpdated;
    }

    public boolean isSegmentModified() {
        return _segmentModified;
    }

    public boolean isSourceContentModified() {
        return _sourceContentModified;
    }

    public boolean isTargetContentModified() {
        return _targetContentModified;
    }

    /**
     * Has no field of its own: it is true only when a state-change result is held and that result
     * reports a non-null state. For example, after setChangeTargetStateResult(null) it is false,
     * and a result whose getState() returns null also gives false.
     */
    public boolean isTargetStateModified() {
        return _changeTargetStateResult != null && _changeTargetStateResult.getState() != null;
    }

    /**
     * Passing null here makes isTargetStateModified return false.
     */
    public void setChangeTargetStateResult(ChangeTargetStateResult changeTargetStateResult) {
        _changeTargetStateResult = changeTargetStateResult;
    }

    public void setCommited(boolean commited) {
        _commited = commited;
    }

    public void setDiconnectedTmIds(Set<String> diconnectedTmIds) {
        _diconnectedTmIds = diconnectedTmIds;
    }

    public void setGeneralTranslationErrorMessage(String generalMessage) {
        _generalTranslationErrorMessage = generalMessage;
    }

    public void setRestrictionMessage(String restrictionMessage) {
        _restrictionMessage = restrictionMessage;
    }

    public void setReviewRevisionAdded(boolean reviewRevisionAdded) {
        _reviewRevisionAdded = reviewRevisionAdded;
    }

    public void setReviewUpdated(boolean reviewUpdated) {
        _reviewUpdated = reviewUpdated;
    }

    public void setSegmentModified(boolean segmentModified) {
        _segmentModified = segmentModified;
    }

    public void setSourceContentModified(boolean sourceContentModified) {
        _sourceContentModified = sourceContentModified;
    }

    public void setTargetContentModified(boolean targetContentModified) {
        _targetContentModified = targetContentModified;
    }

    public void setTmErrors(List<? extends ErrorMessageHolder> tmErrors) {
        _tmErrors = tmErrors;
    }

    public void setTranscheckErrors(List<SegmentError> transcheckErrors) {
        _transcheckErrors = transcheckErrors;
    }

    public void setTranslationStatisticChanges(TranslationStatisticChanges translationStatisticChanges) {
        _translationStatisticChanges = translationStatisticChanges;
    }
}
