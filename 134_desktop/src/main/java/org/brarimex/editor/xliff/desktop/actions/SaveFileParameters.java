/*
 * Carries the ids of the documents to save; SaveFileAction rejects a null or empty array and any
 * empty id.
 */
package org.brarimex.editor.xliff.desktop.actions;

import org.brarimex.editor.xliff.commons.actions.AbstractXliffActionParameter;

public class SaveFileParameters extends AbstractXliffActionParameter {

	private String[] _docIds;

	public String[] getDocIds() {
		return _docIds;
	}

	public void setDocIds(String[] docIds) {
		_docIds = docIds;
	}

}
