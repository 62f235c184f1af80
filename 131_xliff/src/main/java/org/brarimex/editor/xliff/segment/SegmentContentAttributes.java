/*
 * Mutable bean of metadata about a segment's target content. It records when and by whom the
 * content was made, with which tool, and in which phase, profile and action. It also holds the
 * match score and engine, the target state and its qualifier, replacement types and split/merge
 * type. Accessors only store and return values, with no validation or copying. Unset fields are
 * null, except engine, which is 0, secondaryTmMatch, which is false, and replacementTypes, which
 * starts as an empty list.
 */
package org.brarimex.editor.xliff.segment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.brarimex.foundation3.xliff.model.XliffTargetReplacement;
import org.brarimex.foundation3.xliff.model.XliffTargetStateEnum;
import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;
import org.brarimex.foundation3.xliff.splitmerge.SegmentSplitMergeType;

public class SegmentContentAttributes {

    private Date _date;

    /**
     * A primitive int, so a value never set reads as 0 and cannot be told apart from an explicit
     * 0.
     */
    private int _engine;

    private String _phaseName;

    /**
     * Starts as an empty ArrayList so callers can read or add to it without a null check, until
     * setReplacementTypes replaces it.
     */
    private List<XliffTargetReplacement> _replacementTypes = new ArrayList<XliffTargetReplacement>();

    /**
     * Boxed Integer, so a missing score stays null and differs from a score of 0.
     */
    private Integer _score;

    private boolean _secondaryTmMatch;

    private SegmentSplitMergeType _splitMergeType;

    private XliffTargetStateQualifierEnum _stateQualifier;

    private XliffTargetStateEnum _targetState;

    private String _toolName;

    private String _toolVersion;

    private String _username;
    
    private String _profileName;

    private String _profileId;

    private String _actionId;

    public Date getDate() {
        return _date;
    }

    public int getEngine() {
        return _engine;
    }

    public String getPhaseName() {
        return _phaseName;
    }

    /**
     * Returns the held list itself, so adding to or clearing the returned list changes this
     * object.
     */
    public List<XliffTargetReplacement> getReplacementTypes() {
        return _replacementTypes;
    }

    public Integer getScore() {
        return _score;
    }

    public SegmentSplitMergeType getSplitMergeType() {
        return _splitMergeType;
    }

    public XliffTargetStateQualifierEnum getStateQualifier() {
        return _stateQualifier;
    }

    public XliffTargetStateEnum getTargetState() {
        return _targetState;
    }

    public String getToolName() {
        return _toolName;
    }

    public String getToolVersion() {
        return _toolVersion;
    }

    public String getUsername() {
        return _username;
    }

    public boolean isSecondaryTmMatch() {
        return _secondaryTmMatch;
    }

    public void setDate(Date date) {
        this._date = date;
    }

    public void setEngine(int engine) {
        this._engine = engine;
    }

    public void setPhaseName(String phaseName) {
        this._phaseName = phaseName;
    }

    /**
     * Stores the given reference as it is; later changes to the caller's list show through here,
     * and null replaces the default empty list.
     */
    public void setReplacementTypes(List<XliffTargetReplacement> replacementTypes) {
        this._replacementTypes = replacementTypes;
    }

    public void setScore(Integer score) {
        this._score = score;
    }

    public void setSecondaryTmMatch(boolean secondaryTmMatch) {
        this._secondaryTmMatch = secondaryTmMatch;
    }

    public void setSplitMergeType(SegmentSplitMergeType splitMergeType) {
        this._splitMergeType = splitMergeType;
    }

    public void setStateQualifier(XliffTargetStateQualifierEnum stateQualifier) {
        this._stateQualifier = stateQualifier;
    }

    public void setTargetState(XliffTargetStateEnum targetState) {
        this._targetState = targetState;
    }

    public void setToolName(String toolName) {
        this._toolName = toolName;
    }

    public void setToolVersion(String toolVersion) {
        this._toolVersion = toolVersion;
    }

    public void setUsername(String username) {
        this._username = username;
    }

    public String getProfileName() {
        return _profileName;
    }

    public void setProfileName(String profileName) {
        this._profileName = profileName;
    }

    public String getProfileId() {
        return _profileId;
    }

    public void setProfileId(String profileId) {
        _profileId = profileId;
    }
    
    public String getActionId() {
        return _actionId;
    }
    
    public void setActionId(String actionId) {
        _actionId = actionId;
    }
}
