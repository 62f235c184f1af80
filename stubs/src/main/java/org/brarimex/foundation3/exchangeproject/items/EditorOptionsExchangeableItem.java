// Stand-in for the maker's foundation library (project packages): the editor options the project
// hands to translators.
package org.brarimex.foundation3.exchangeproject.items;

public class EditorOptionsExchangeableItem {

	private boolean _disableTranslationPreview;

	private boolean _hideSegmentHistory;

	private boolean _hideTranslationNotes;

	private boolean _disableMachineTransation;

	private boolean _hideMtScore;

	private boolean _disableLockSegment;

	private boolean _disableFilePreview;

	private boolean _enableQueryManagement;

	private int _nextGenConfigId;

	public boolean isDisableTranslationPreview() {
		return _disableTranslationPreview;
	}

	public void setDisableTranslationPreview(boolean value) {
		_disableTranslationPreview = value;
	}

	public boolean isHideSegmentHistory() {
		return _hideSegmentHistory;
	}

	public void setHideSegmentHistory(boolean value) {
		_hideSegmentHistory = value;
	}

	public boolean isHideTranslationNotes() {
		return _hideTranslationNotes;
	}

	public void setHideTranslationNotes(boolean value) {
		_hideTranslationNotes = value;
	}

	public boolean isDisableMachineTransation() {
		return _disableMachineTransation;
	}

	public void setDisableMachineTransation(boolean value) {
		_disableMachineTransation = value;
	}

	public boolean isHideMtScore() {
		return _hideMtScore;
	}

	public void setHideMtScore(boolean value) {
		_hideMtScore = value;
	}

	public boolean isDisableLockSegment() {
		return _disableLockSegment;
	}

	public void setDisableLockSegment(boolean value) {
		_disableLockSegment = value;
	}

	public boolean isDisableFilePreview() {
		return _disableFilePreview;
	}

	public boolean isEnableQueryManagement() {
		return _enableQueryManagement;
	}

	public void setEnableQueryManagement(boolean value) {
		_enableQueryManagement = value;
	}

	public int getNextGenConfigId() {
		return _nextGenConfigId;
	}

	public void setNextGenConfigId(int nextGenConfigId) {
		_nextGenConfigId = nextGenConfigId;
	}
}
