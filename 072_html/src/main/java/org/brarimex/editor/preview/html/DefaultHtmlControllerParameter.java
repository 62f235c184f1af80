/*
 * Carries the id of the stored file that DefaultHtmlController.load resolves and opens.
 */
package org.brarimex.editor.preview.html;

import org.brarimex.editor.webserver.services.HtmlControllerParameter;

public class DefaultHtmlControllerParameter extends HtmlControllerParameter {

	private String _fileId;

	public String getFileId() {
		return _fileId;
	}

	public void setFileId(String fileId) {
		_fileId = fileId;
	}

}
