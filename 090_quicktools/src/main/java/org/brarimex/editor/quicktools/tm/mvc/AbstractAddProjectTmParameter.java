/*
 * Carries the two ids that the add-project-TM controller requires: the dialog to close and the
 * project whose TMs are added.
 */
package org.brarimex.editor.quicktools.tm.mvc;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

public class AbstractAddProjectTmParameter extends AbstractWuiControllerParameter {

	private String _dialogId;

	private String _mlProjectId;

	public String getDialogId() {
		return _dialogId;
	}

	public String getMlProjectId() {
		return _mlProjectId;
	}

	public void setDialogId(String dialogId) {
		this._dialogId = dialogId;
	}

	public void setMlProjectId(String mlProjectId) {
		this._mlProjectId = mlProjectId;
	}
}
