/*
 * Holds the dialog id, the id of the stored TM entry and the URL typed for a connection test.
 * setCurrentTmId and setTmId both write the one field that getTmId returns, so either setter fills
 * it.
 */
package org.brarimex.editor.quicktools.tm.modify;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class QtTestModifiedTmServerConnectionParameter extends
		AbstractProgressActionParameter {

	private String _currentTmId;

	private String _dialogId;

	private String _url;

	public String getDialogId() {
		return _dialogId;
	}

	public String getTmId() {
		return _currentTmId;
	}

	public String getUrl() {
		return _url;
	}

	public void setCurrentTmId(String tmId) {
		_currentTmId = tmId;
	}

	public void setDialogId(String dialogId) {
		_dialogId = dialogId;
	}

	public void setTmId(String tmId) {
		_currentTmId = tmId;
	}

	public void setUrl(String url) {
		_url = url;
	}

}
