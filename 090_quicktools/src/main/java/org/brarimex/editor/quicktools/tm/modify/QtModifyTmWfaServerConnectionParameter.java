/*
 * Carries the five string fields the modify action reads: the dialog to close, the id of the
 * stored TM entry, the new display name, and the server URL and API key that are combined into one
 * connection string. Each field has a plain getter and setter and starts as null.
 */
package org.brarimex.editor.quicktools.tm.modify;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class QtModifyTmWfaServerConnectionParameter extends
		AbstractProgressActionParameter {

	private String _apiKey;

	private String _dialogId;

	private String _tmId;

	private String _tmName;

	private String _url;

	public String getApiKey() {
		return _apiKey;
	}

	public String getDialogId() {
		return _dialogId;
	}

	public String getTmId() {
		return _tmId;
	}

	public String getTmName() {
		return _tmName;
	}

	public String getUrl() {
		return _url;
	}

	public void setApiKey(String apiKey) {
		_apiKey = apiKey;
	}

	public void setDialogId(String dialogId) {
		_dialogId = dialogId;
	}

	public void setTmId(String tmId) {
		_tmId = tmId;
	}

	public void setTmName(String tmName) {
		_tmName = tmName;
	}

	public void setUrl(String url) {
		_url = url;
	}

}
