/*
 * Request bean for adding a project's blacklists: it carries the id of the dialog to close and the
 * id of the project whose blacklists are copied, and the controller rejects either being empty.
 */
package org.brarimex.editor.quicktools.blacklist.mvc;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

public class QtAddProjectBlacklistParameter extends AbstractWuiControllerParameter {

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
