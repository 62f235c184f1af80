/*
 * Carries the clear-target and remove-notes flags, which the swap action passes unchanged to the
 * swap service along with the resolved files.
 */
package org.brarimex.editor.quicktools.action;

public class QtAdvancedSwapActionParameter extends
        AbstractAdvancedActionParameter {

	private boolean _clearTarget;
	private boolean _removeNotes;

	public boolean isClearTarget() {
		return (_clearTarget);
	}

	public boolean isRemoveNotes() {
		return (_removeNotes);
	}

	public void setClearTarget(boolean clearTarget) {
		_clearTarget = clearTarget;
	}

	public void setRemoveNotes(boolean removeNotes) {
		_removeNotes = removeNotes;
	}
}
