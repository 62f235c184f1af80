/*
 * Carries the two string inputs of the add-project-glossary request: the id of the dialog to close
 * and the ml project id. The controller rejects either when null or empty.
 */
package org.brarimex.editor.quicktools.glossary.mvc;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

/**
 * Parameter class for <code>QtAddProjectGlossaryController.java</code>.
 */
public class QtAddProjectGlossaryParameter extends AbstractWuiControllerParameter {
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
