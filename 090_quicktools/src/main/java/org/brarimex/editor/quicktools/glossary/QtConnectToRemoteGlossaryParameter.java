/*
 * Mutable bean holding the input of the remote-glossary connection dialog, read by
 * QtConnectToRemoteGlossaryAction in checkParameter and longProcess. No setter validates anything.
 * That action requires the dialog id, name and connection type, plus the API key for "wfa" or the
 * URL for "http" and "gl". The locale strings are parsed only for "http" and "wfa".
 */
package org.brarimex.editor.quicktools.glossary;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class QtConnectToRemoteGlossaryParameter extends AbstractProgressActionParameter {

	private String _apiKey;
	private String _connectionType;
	private String _dialogId;
	private String _glossaryName;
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

	public String getGlossaryName() {
		return _glossaryName;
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

	public void setGlossaryName(String glossaryName) {
		_glossaryName = glossaryName;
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
