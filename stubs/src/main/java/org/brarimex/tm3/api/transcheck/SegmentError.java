// Stand-in for the maker's tm3 transcheck library: one error a check found in a segment, with its
// check type, the position in the target where it was found (-1 for the whole segment), the cause
// (comment) and the check's explanation, plus the segment data the report shows beside it.
package org.brarimex.tm3.api.transcheck;

import java.util.List;

import org.brarimex.foundation3.xliff.model.XliffSegmentEditStatus;
import org.brarimex.foundation3.xliff.model.XliffSegmentNote;
import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;

public class SegmentError {

    private final ValidationCheckType _errorType;

    private final int _position;

    private final String _errorComment;

    private final String _errorExplanation;

    private String _source;

    private String _target;

    private String _blockId;

    private String _wfpId;

    private List<XliffSegmentNote> _notes;

    private int _score = -1;

    private XliffTargetStateQualifierEnum _stateQualifier;

    private XliffSegmentEditStatus _editStatus;

    public SegmentError(ValidationCheckType errorType, int position, String errorComment, String errorExplanation) {
        _errorType = errorType;
        _position = position;
        _errorComment = errorComment;
        _errorExplanation = errorExplanation;
    }

    public ValidationCheckType getErrorType() {
        return _errorType;
    }

    public int getPosition() {
        return _position;
    }

    public String getErrorComment() {
        return _errorComment;
    }

    public String getErrorExplanation() {
        return _errorExplanation;
    }

    public String getSource() {
        return _source;
    }

    public void setSource(String source) {
        _source = source;
    }

    public String getTarget() {
        return _target;
    }

    public void setTarget(String target) {
        _target = target;
    }

    public String getBlockId() {
        return _blockId;
    }

    public void setBlockId(String blockId) {
        _blockId = blockId;
    }

    public String getWfpId() {
        return _wfpId;
    }

    public void setWfpId(String wfpId) {
        _wfpId = wfpId;
    }

    public List<XliffSegmentNote> getNotes() {
        return _notes;
    }

    public void setNotes(List<XliffSegmentNote> notes) {
        _notes = notes;
    }

    public int getScore() {
        return _score;
    }

    public void setScore(int score) {
        _score = score;
    }

    public XliffTargetStateQualifierEnum getStateQualifier() {
        return _stateQualifier;
    }

    public void setStateQualifier(XliffTargetStateQualifierEnum stateQualifier) {
        _stateQualifier = stateQualifier;
    }

    public XliffSegmentEditStatus getEditStatus() {
        return _editStatus;
    }

    public void setEditStatus(XliffSegmentEditStatus editStatus) {
        _editStatus = editStatus;
    }
}
