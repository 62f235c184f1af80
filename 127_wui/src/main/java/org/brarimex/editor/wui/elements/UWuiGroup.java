/*
 * Keeps one modified flag that starts false and is set by its elements; isValidState reports that
 * flag, so a group counts as valid only once a change is recorded.
 */
package org.brarimex.editor.wui.elements;

public class UWuiGroup {

	private boolean _modified;

	public UWuiGroup() {
		setModified(false);
	}

	public boolean isValidState() {
		return isValidStateInternal();
	}

	public void setModified(final boolean modified) {
		_modified = modified;
	}

	private boolean isModified() {
		return _modified;
	}

	private boolean isValidStateInternal() {
		return isModified();
	}

}
