/*
 * A mutable holder for one test-connection request: dialog id, connection type, source and target
 * locale codes, URL and API key, all kept as raw strings with no checks in the setters.
 * TestRemoteGlossaryConnectAction validates them, needing the API key only for wfa and the URL for
 * other types.
 */
package org.brarimex.editor.glossary.desktop.actions;

import org.brarimex.editor.glossary.actions.AbstractGlossaryActionParameter;

public class TestRemoteGlossaryConnectActionParameter extends AbstractGlossaryActionParameter {

	private String _apiKey;
	private String _connectionType;
	private String _dialogId;
	private String _sourceLocale;
	private String _targetLocale;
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

	public String getSourceLocale() {
		return _sourceLocale;
	}

	public String getTargetLocale() {
		return _targetLocale;
	}

	public String getUrl() {
		return _url;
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

	public void setSourceLocale(String sourceLocale) {
		_sourceLocale = sourceLocale;
	}

	public void setTargetLocale(String targetLocale) {
		_targetLocale = targetLocale;
	}

	public void setUrl(String url) {
		_url = url;
	}
}
