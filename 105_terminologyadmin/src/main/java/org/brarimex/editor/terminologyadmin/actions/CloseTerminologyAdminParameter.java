/*
 * Carries only the id of the terminology to close, which CloseTerminologyAdminAction rejects when
 * empty.
 */
package org.brarimex.editor.terminologyadmin.actions;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class CloseTerminologyAdminParameter extends AbstractProgressActionParameter {
	private String _terminologyId;

	public String getTerminologyId() {
		return _terminologyId;
	}

	public void setTerminologyId(String terminologyId) {
		_terminologyId = terminologyId;
	}

}
