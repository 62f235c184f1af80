/*
 * An element that owns a private group, so callers can read or reset its modified flag directly;
 * setModified(false) clears the flag until a differing setValue sets it again.
 */
package org.brarimex.editor.wui.elements;

public class UWuiSingleElementGroup<T> extends UWuiElement<T> {

	public UWuiSingleElementGroup() {
		super(new UWuiGroup());
	}

	public boolean isValidState() {
		return getWuiUGroup().isValidState();
	}

	public void setModified(final boolean modified) {
		getWuiUGroup().setModified(modified);
	}
}
