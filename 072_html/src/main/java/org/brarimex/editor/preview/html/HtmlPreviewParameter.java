/*
 * Holds the id of the opened document to preview and the token used when resolving its remote
 * source file.
 */
package org.brarimex.editor.preview.html;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class HtmlPreviewParameter extends AbstractProgressActionParameter {

	private String _docId;

	private String _token;

	public String getDocId() {
		return _docId;
	}

	public String getToken() {
		return _token;
	}

	public void setDocId(String docId) {
		_docId = docId;
	}

	public void setToken(String token) {
		_token = token;
	}
}
