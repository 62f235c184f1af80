package org.brarimex.editor.tm.actions;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

/**
 * Base parameter class for TM actions.
 */
public class AbstractTmActionParameter extends AbstractProgressActionParameter {

	/**
	 * The ID of the dialog that will be closed after action execution.
	 */
	private String _dialogId;

	/**
	 * The ID of master localized project.
	 */
	private String _mlProjectId;

	public String getDialogId() {
		return _dialogId;
	}

	/**
	 * May be empty on entry; checkMlProject then fills it in from the opened ML project.
	 */
	public String getMlProjectId() {
		return _mlProjectId;
	}

	public void setDialogId(final String dialogId) {
		_dialogId = dialogId;
	}

	public void setMlProjectId(final String mlProjectId) {
		_mlProjectId = mlProjectId;
	}

}
