/*
 * Holds the inputs of a glossary server connection test.
 */
package org.brarimex.editor.project.desktop.creation.glossary.modify;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class PcTestModifiedGlossaryWfServerConnectionParameter extends AbstractProgressActionParameter {

	/**
	 * An empty value makes the action reject the request; otherwise the test result goes back to
	 * this dialog.
	 */
	private String _dialogId;

	private String _url;

	public String getDialogId() {
		return _dialogId;
	}

	public String getUrl() {
		return _url;
	}

	public void setDialogId(String dialogId) {
		_dialogId = dialogId;
	}

	public void setUrl(String url) {
		_url = url;
	}
}
