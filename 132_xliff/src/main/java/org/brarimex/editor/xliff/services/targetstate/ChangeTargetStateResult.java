/*
 * Immutable outcome of a target-state change: either a forbidden-or-allowed flag with no state, or
 * a new state that is never forbidden.
 */
package org.brarimex.editor.xliff.services.targetstate;

import org.brarimex.foundation3.xliff.model.XliffTargetStateEnum;

public class ChangeTargetStateResult {

	private final boolean _changeForbidden;

	private final XliffTargetStateEnum _state;

	/**
	 * Carries no state; getState returns null for this form.
	 */
	public ChangeTargetStateResult(boolean changeForbidden) {
		_state = null;
		_changeForbidden = changeForbidden;
	}

	public ChangeTargetStateResult(XliffTargetStateEnum state) {
		_state = state;
		_changeForbidden = false;
	}

	public XliffTargetStateEnum getState() {
		return _state;
	}

	public boolean isChangeForbidden() {
		return _changeForbidden;
	}
}
