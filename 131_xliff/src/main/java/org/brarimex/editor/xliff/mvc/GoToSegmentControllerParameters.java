/*
 * Request parameters for the go-to-segment controller: the target document ordinal, the document
 * ordinal of the segment active before the jump, and the id of the dialog that reports errors. The
 * ordinals are Integer, so a missing value stays null for checkParam.
 */
package org.brarimex.editor.xliff.mvc;

import org.brarimex.editor.xliff.commons.mvc.AbstractXliffControllerParameters;

public class GoToSegmentControllerParameters extends AbstractXliffControllerParameters {

	private Integer _activeDocumentOrdinal;

	private String _dialogId;

	private Integer _documentOrdinal;

	public Integer getActiveDocumentOrdinal() {
		return _activeDocumentOrdinal;
	}

	public String getDialogId() {
		return _dialogId;
	}

	public Integer getDocumentOrdinal() {
		return _documentOrdinal;
	}

	public void setActiveDocumentOrdinal(final Integer activeDocumentOrdinal) {
		_activeDocumentOrdinal = activeDocumentOrdinal;
	}

	public void setDialogId(final String dialogId) {
		_dialogId = dialogId;
	}

	public void setDocumentOrdinal(final Integer documentOrdinal) {
		_documentOrdinal = documentOrdinal;
	}

}
