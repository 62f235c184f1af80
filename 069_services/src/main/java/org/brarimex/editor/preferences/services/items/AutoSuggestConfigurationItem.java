/*
 * Holds six auto-complete switches. By default _autoComplete, _autoCompleteGloss and
 * _autoCompleteSource are on, and _autoCompleteTm, _autoCompleteMt and _autoCompleteTmSubSegment
 * are off. Each setter writes its field only when the new value differs, and then raises one
 * shared modified flag that stays set until clearModified.
 */
package org.brarimex.editor.preferences.services.items;

import org.brarimex.editor.project.services.ApplicationConfigurationItem;

public class AutoSuggestConfigurationItem implements ApplicationConfigurationItem {
	private boolean _autoComplete;
	private boolean _autoCompleteGloss;
	private boolean _autoCompleteMt;
	private boolean _autoCompleteSource;
	private boolean _autoCompleteTm;
	private boolean _autoCompleteTmSubSegment;
	private boolean _modified;

	/**
	 * Construction does not raise the modified flag, so a fresh item reports itself unmodified.
	 */
	public AutoSuggestConfigurationItem() {
		_autoComplete = true;
		_autoCompleteGloss = true;
		_autoCompleteSource = true;
		_autoCompleteTm = false;
		_autoCompleteMt = false;
		_autoCompleteTmSubSegment = false;
	}

	@Override
	public void clearModified() {
		setModified(false);
	}

	public boolean isAutoComplete() {
		return _autoComplete;
	}

	public boolean isAutoCompleteGloss() {
		return _autoCompleteGloss;
	}

	public boolean isAutoCompleteMt() {
		return _autoCompleteMt;
	}

	public boolean isAutoCompleteSource() {
		return _autoCompleteSource;
	}

	public boolean isAutoCompleteTm() {
		return _autoCompleteTm;
	}

	public boolean isAutoCompleteTmSubSegment() {
		return _autoCompleteTmSubSegment;
	}

	@Override
	public boolean isModified() {
		return _modified;
	}

	/**
	 * A call with the current value does nothing. Toggling true to false and back leaves the flag
	 * set, because only clearModified resets it, not a return to the old value.
	 */
	public void setAutoComplete(boolean autoComplete) {
		if (_autoComplete != autoComplete) {
			_autoComplete = autoComplete;
			setModified(true);
		}
	}

	public void setAutoCompleteGloss(boolean autoCompleteGloss) {
		if (_autoCompleteGloss != autoCompleteGloss) {
			_autoCompleteGloss = autoCompleteGloss;
			setModified(true);
		}
	}

	public void setAutoCompleteMt(boolean autoCompleteMt) {
		if (_autoCompleteMt != autoCompleteMt) {
			_autoCompleteMt = autoCompleteMt;
			setModified(true);
		}
	}

	public void setAutoCompleteSource(boolean autoCompleteSource) {
		if (_autoCompleteSource != autoCompleteSource) {
			_autoCompleteSource = autoCompleteSource;
			setModified(true);
		}
	}

	public void setAutoCompleteTm(boolean autoCompleteTm) {
		if (_autoCompleteTm != autoCompleteTm) {
			_autoCompleteTm = autoCompleteTm;
			setModified(true);
		}
	}

	public void setAutoCompleteTmSubSegment(boolean autoCompleteTmSubSegment) {
		if (_autoCompleteTmSubSegment != autoCompleteTmSubSegment) {
			_autoCompleteTmSubSegment = autoCompleteTmSubSegment;
			setModified(true);
		}
	}

	/**
	 * Private, so only the setters and clearModified can change the flag.
	 */
	private void setModified(boolean modified) {
		_modified = modified;
	}
}
