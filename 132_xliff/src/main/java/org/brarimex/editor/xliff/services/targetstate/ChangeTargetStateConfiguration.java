/*
 * Mutable parameter bean passed to ChangeTargetStateService.updateTargetState, carrying the
 * segment whose target state is to change plus six boolean switches chosen by the caller. Each
 * field is written only through its setter and read through its getter, with no validation and no
 * coupling between them, so any combination of flags can be set. A fresh instance has a null
 * segment and every flag false until the setters are called.
 */
package org.brarimex.editor.xliff.services.targetstate;

import org.brarimex.foundation3.xliff.model.XliffSegment;

public class ChangeTargetStateConfiguration {

	/**
	 * Segment the update applies to; null until setSegment is called.
	 */
	private XliffSegment _segment;

	/**
	 * Like every flag below, defaults to false, so an unset switch means the option is off.
	 */
	private boolean _updateAutopropagatedSegmentsAsTranslated;

	private boolean _updateCommitedSegmentsAsTranslated;

	private boolean _updateContextMatchesAsTranslated;

	private boolean _updateExactMatchesAsTranslated;

	private boolean _updateNonCommitedSegmentsAsSignedOff;

	private boolean _updateSegmentAsModified;

	public XliffSegment getSegment() {
		return _segment;
	}

	public boolean isUpdateAutopropagatedSegmentsAsTranslated() {
		return _updateAutopropagatedSegmentsAsTranslated;
	}

	public boolean isUpdateCommitedSegmentsAsTranslated() {
		return _updateCommitedSegmentsAsTranslated;
	}

	public boolean isUpdateContextMatchesAsTranslated() {
		return _updateContextMatchesAsTranslated;
	}

	public boolean isUpdateExactMatchesAsTranslated() {
		return _updateExactMatchesAsTranslated;
	}

	public boolean isUpdateNonCommitedSegmentsAsSignedOff() {
		return _updateNonCommitedSegmentsAsSignedOff;
	}

	public boolean isUpdateSegmentAsModified() {
		return _updateSegmentAsModified;
	}

	/**
	 * Stores the reference as given, with no null check.
	 */
	public void setSegment(XliffSegment segment) {
		_segment = segment;
	}

	public void setUpdateAutopropagatedSegmentsAsTranslated(boolean updateAutopropagatedSegmentsAsTranslated) {
		_updateAutopropagatedSegmentsAsTranslated = updateAutopropagatedSegmentsAsTranslated;
	}

	public void setUpdateCommitedSegmentsAsTranslated(boolean updateCommitedSegmentsAsTranslated) {
		_updateCommitedSegmentsAsTranslated = updateCommitedSegmentsAsTranslated;
	}

	public void setUpdateContextMatchesAsTranslated(boolean updateContextMatchesAsTranslated) {
		_updateContextMatchesAsTranslated = updateContextMatchesAsTranslated;
	}

	public void setUpdateExactMatchesAsTranslated(boolean updateExactMatchesAsTranslated) {
		_updateExactMatchesAsTranslated = updateExactMatchesAsTranslated;
	}

	public void setUpdateNonCommitedSegmentsAsSignedOff(boolean updateNonCommitedSegmentsAsSignedOff) {
		_updateNonCommitedSegmentsAsSignedOff = updateNonCommitedSegmentsAsSignedOff;
	}

	public void setUpdateSegmentAsModified(boolean updateSegmentAsModified) {
		_updateSegmentAsModified = updateSegmentAsModified;
	}

}
