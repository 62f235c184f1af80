/*
 * Parameter fields shared by spellcheck actions: the document id and a flag marking the request as
 * a new operation, both plain properties.
 */
package org.brarimex.editor.xliff.spellcheck;

import org.brarimex.editor.xliff.commons.actions.AbstractXliffActionParameter;

public class AbstractSpellcheckParameter extends AbstractXliffActionParameter {

	private String _docId;

	private boolean _newOperation;

	public String getDocId() {
		return _docId;
	}

	public boolean isNewOperation() {
		return _newOperation;
	}

	public void setDocId(String docId) {
		_docId = docId;
	}

	public void setNewOperation(boolean newOperation) {
		_newOperation = newOperation;
	}

}
