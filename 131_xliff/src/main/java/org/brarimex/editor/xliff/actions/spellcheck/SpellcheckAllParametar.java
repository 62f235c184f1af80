/*
 * Parameter bean holding one document id, with a plain getter and setter, for the spellcheck-all
 * action.
 */
package org.brarimex.editor.xliff.actions.spellcheck;

import org.brarimex.editor.xliff.commons.actions.AbstractXliffActionParameter;

public class SpellcheckAllParametar extends AbstractXliffActionParameter {

	private String _docId;

	public String getDocId() {
		return _docId;
	}

	public void setDocId(String docId) {
		_docId = docId;
	}

}
