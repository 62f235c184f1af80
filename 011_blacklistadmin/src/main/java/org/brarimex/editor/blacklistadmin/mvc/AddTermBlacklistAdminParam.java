/*
 * Request data for adding one blacklist term: the target blacklist id, the dialog to close
 * afterwards, the forbidden text and its suggested replacement. Only the blacklist id is checked
 * by AddTermBlacklistAdminController.
 */
package org.brarimex.editor.blacklistadmin.mvc;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

public class AddTermBlacklistAdminParam extends AbstractWuiControllerParameter {

	private String _blacklistId;

	/**
	 * Id of the dialog closed after a successful add. If no dialog with this id is open, nothing
	 * is closed.
	 */
	private String _dialogId;

	private String _forbiddenContent;

	private String _suggestedContent;

	@Deprecated
	private int _termId;

	public String getBlacklistId() {
		return _blacklistId;
	}

	public String getDialogId() {
		return _dialogId;
	}

	public String getForbiddenContent() {
		return _forbiddenContent;
	}

	public String getSuggestedContent() {
		return _suggestedContent;
	}

	@Deprecated
	public int getTermId() {
		return _termId;
	}

	public void setBlacklistId(String blacklistId) {
		_blacklistId = blacklistId;
	}

	public void setDialogId(String dialogId) {
		this._dialogId = dialogId;
	}

	public void setForbiddenContent(String forbiddenContent) {
		_forbiddenContent = forbiddenContent;
	}

	public void setSuggestedContent(String suggestedContent) {
		_suggestedContent = suggestedContent;
	}

	@Deprecated
	public void setTermId(int termId) {
		this._termId = termId;
	}

}
