/*
 * Carries the request data for a segment update: source and target content items, cursor
 * positions, visible segment ranges, navigation, edit status, engine id, score and a set of
 * boolean options, plus an internal parameters object made with each instance. Accessors are
 * public, and values are stored as given with no validation or copying. The internal parameters
 * field is final and has no setter, so each instance keeps the object created at construction for
 * its whole life.
 */
package org.brarimex.editor.xliff.mvc.updatesegment;

import java.util.List;

import org.brarimex.editor.xliff.actions.VisibleSegmentsRangeParameter;
import org.brarimex.editor.xliff.commons.mvc.AbstactXliffSegmentControllerParameters;
import org.brarimex.editor.xliff.services.TranslatableContentItem;

/**
 * Extends the shared segment controller parameters, so the fields of that base class also travel
 * with an update request.
 */
public class UpdateSegmentControllerParameters extends AbstactXliffSegmentControllerParameters {

    /**
     * Set to false explicitly, which is also the default for a boolean field.
     */
    private boolean _commit = false;

    private boolean _createNewTm;

    /**
     * Arrays here and below are handed out by reference, so changing an element of a getter's
     * result changes this object's state.
     */
    private VisibleSegmentsRangeParameter[] _currentDocVisibleSegmentRanges;

    private CursorPositionParams[] _cursorPosition;

    private String _editStatus;

    /**
     * Boxed, so null means no engine id was given; _jumpIndexOrdinal below works the same way.
     */
    private Integer _engineId;

    /**
     * Created eagerly and never replaced, so getInternalParameters never returns null; the context
     * reaches it through getInternalParameter.
     */
    private final UpdateSegmentInternalParameters _internalParameters = new UpdateSegmentInternalParameters();

    private Integer _jumpIndexOrdinal;

    private boolean _lockedSegment;

    /**
     * A plain int with no range check here, and 0 when never set; UpdateSegmentNavigation's order
     * ordinals run from 0 for STAY to 4 for JUMP.
     */
    private int _navigation;

    private CursorPositionParams[] _openingCursorPosition;

    private List<Integer> _replacementTypes;

    /**
     * Kept as a String, while the context stores its score as an Integer.
     */
    private String _score;

    private boolean _secondaryTm;

    private SegmentEditingTimeParam _segmentEditingTimeAddition;

    private boolean _segmentManuallyEdited;

    private String _smallEditorTagMode;

    /**
     * Source and target are separate arrays of content items, each null until set.
     */
    private TranslatableContentItem[] _source;

    private TranslatableContentItem[] _target;

    private boolean _unconfirmed;

    private boolean _verifySegmentAfter;

    public VisibleSegmentsRangeParameter[] getCurrentDocVisibleSegmentRanges() {
        return _currentDocVisibleSegmentRanges;
    }

    public CursorPositionParams[] getCursorPosition() {
        return _cursorPosition;
    }

    public String getEditStatus() {
        return _editStatus;
    }

    public Integer getEngineId() {
        return _engineId;
    }

    public UpdateSegmentInternalParameters getInternalParameters() {
        return _internalParameters;
    }

    public Integer getJumpIndexOrdinal() {
        return _jumpIndexOrdinal;
    }

    public int getNavigation() {
        return _navigation;
    }

    public CursorPositionParams[] getOpeningCursorPosition() {
        return _openingCursorPosition;
    }

    public List<Integer> getReplacementTypes() {
        return _replacementTypes;
    }

    public String getScore() {
        return _score;
    }

    public SegmentEditingTimeParam getSegmentEditingTimeAddition() {
        return _segmentEditingTimeAddition;
    }

    public String getSmallEditorTagMode() {
        return _smallEditorTagMode;
    }

    public TranslatableContentItem[] getSource() {
        return _source;
    }

    public TranslatableContentItem[] getTarget() {
        return _target;
    }

    public boolean isCommit() {
        return _commit;
    }

    public boolean isCreateNewTm() {
        return _createNewTm;
    }

    public boolean isLockedSegment() {
        return _lockedSegment;
    }

    public boolean isSecondaryTm() {
        return _secondaryTm;
    }

    public boolean isSegmentManuallyEdited() {
        return _segmentManuallyEdited;
    }

    public boolean isUnconfirmed() {
        return _unconfirmed;
    }

    public boolean isVerifySegmentAfter() {
        return _verifySegmentAfter;
    }

    public void setCommit(boolean commit) {
        _commit = commit;
    }

    /**
     * The parameter name differs from the field, but the value goes straight into _createNewTm.
     */
    public void setCreateNewTm(boolean createTm) {
        this._createNewTm = createTm;
    }

    public void setCurrentDocVisibleSegmentRanges(VisibleSegmentsRangeParameter[] currentDocVisibleSegmentRanges) {
        _currentDocVisibleSegmentRanges = currentDocVisibleSegmentRanges;
    }

    public void setCursorPosition(CursorPositionParams[] cursorPosition) {
        _cursorPosition = cursorPosition;
    }

    public void setEditStatus(String editStatus) {
        _editStatus = editStatus;
    }

    public void setEngineId(Integer engineId) {
        _engineId = engineId;
    }

    public void setJumpIndexOrdinal(Integer jumpIndexOrdinal) {
        _jumpIndexOrdinal = jumpIndexOrdinal;
    }

    public void setLockedSegment(boolean lockedSegment) {
        _lockedSegment = lockedSegment;
    }

    public void setNavigation(int navigation) {
        _navigation = navigation;
    }

    public void setOpeningCursorPosition(CursorPositionParams[] openingCursorPosition) {
        _openingCursorPosition = openingCursorPosition;
    }

    /**
     * Stores the list reference without copying, so later changes by the caller show through
     * getReplacementTypes.
     */
    public void setReplacementTypes(List<Integer> replacementTypes) {
        _replacementTypes = replacementTypes;
    }

    public void setScore(String score) {
        _score = score;
    }

    public void setSecondaryTm(boolean secondaryTm) {
        _secondaryTm = secondaryTm;
    }

    public void setSegmentEditingTimeAddition(SegmentEditingTimeParam segmentEditingTimeAddition) {
        _segmentEditingTimeAddition = segmentEditingTimeAddition;
    }

    public void setSegmentManuallyEdited(boolean segmentManuallyEdited) {
        _segmentManuallyEdited = segmentManuallyEdited;
    }

    public void setSmallEditorTagMode(String smallEditorTagMode) {
        _smallEditorTagMode = smallEditorTagMode;
    }

    public void setSource(TranslatableContentItem[] source) {
        _source = source;
    }

    public void setTarget(TranslatableContentItem[] target) {
        _target = target;
    }

    public void setUnconfirmed(boolean unconfirmed) {
        _unconfirmed = unconfirmed;
    }

    public void setVerifySegmentAfter(boolean verifySegmentAfter) {
        _verifySegmentAfter = verifySegmentAfter;
    }
}
