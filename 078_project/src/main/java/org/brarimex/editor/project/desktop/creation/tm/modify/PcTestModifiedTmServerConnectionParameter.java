/*
 * Holds the values for a connection test of a modified TM: the dialog to report to, the id of the
 * TM whose stored descriptor supplies the settings, and the URL to try. No validation happens
 * here.
 */
package org.brarimex.editor.project.desktop.creation.tm.modify;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class PcTestModifiedTmServerConnectionParameter extends AbstractProgressActionParameter {

	private String _currentTmId;

	private String _dialogId;

	private String _url;

	public String getCurrentTmId() {
		return _currentTmId;
	}

	public String getDialogId() {
		return _dialogId;
	}

	public String getUrl() {
		return _url;
	}

	public void setCurrentTmId(String currentTmId) {
		this._currentTmId = currentTmId;
	}

	public void setDialogId(String dialogId) {
		this._dialogId = dialogId;
	}

	public void setUrl(String url) {
		this._url = url;
	}
}
