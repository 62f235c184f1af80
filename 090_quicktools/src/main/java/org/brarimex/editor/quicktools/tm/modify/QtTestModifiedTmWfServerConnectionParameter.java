/*
 * Holds what the GL connection test reads: the dialog id, the id of the stored TM entry, the typed
 * URL and whether the test connection should be encrypted. The encryption flag is a primitive
 * boolean, so it is false until setEncryptConnection is called, while the strings start as null.
 */
package org.brarimex.editor.quicktools.tm.modify;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class QtTestModifiedTmWfServerConnectionParameter extends
		AbstractProgressActionParameter {

	private String _currentTmId;

	private String _dialogId;

	private String _url;

	private boolean _encryptConnection;

	public String getDialogId() {
		return _dialogId;
	}

	public String getTmId() {
		return _currentTmId;
	}

	public String getUrl() {
		return _url;
	}

	public boolean isEncryptConnection() {
		return _encryptConnection;
	}

	public void setDialogId(String dialogId) {
		_dialogId = dialogId;
	}

	public void setEncryptConnection(boolean encryptConnection) {
		_encryptConnection = encryptConnection;
	}

	public void setTmId(String tmId) {
		_currentTmId = tmId;
	}

	public void setUrl(String url) {
		_url = url;
	}

}
