/*
 * Carries the remote-TM test dialog's fields to QtTestConnectToRemoteTmAction, which does all the
 * validation.
 */
package org.brarimex.editor.quicktools.tm;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class QtTestConnectToRemoteTmParameter extends AbstractProgressActionParameter {

	/**
	 * Required only for "wfa", where it is merged with the URL into the connection string.
	 */
	private String _apiKey;
	private String _connectionType;
	private String _dialogId;
	/**
	 * Read only when building a "gltm" descriptor.
	 */
	private boolean _encryptConnection;
	/**
	 * Required for "http" and "gltm"; not checked for "wfa".
	 */
	private String _url;

	public String getApiKey() {
		return _apiKey;
	}

	public String getConnectionType() {
		return _connectionType;
	}

	public String getDialogId() {
		return _dialogId;
	}

	public String getUrl() {
		return _url;
	}

	public boolean isEncryptConnection() {
		return _encryptConnection;
	}

	public void setApiKey(String apiKey) {
		_apiKey = apiKey;
	}

	public void setConnectionType(String connectionType) {
		_connectionType = connectionType;
	}

	public void setDialogId(String dialogId) {
		_dialogId = dialogId;
	}

	public void setEncryptConnection(boolean encryptConnection) {
		_encryptConnection = encryptConnection;
	}

	public void setUrl(String url) {
		_url = url;
	}

}
