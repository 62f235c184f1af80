/*
 * Carries the document id and the export file path that ExportNotesAction uses outside desktop;
 * desktop runs take the path from a save dialog instead.
 */
package org.brarimex.editor.xliff.actions;

import org.brarimex.editor.xliff.commons.actions.AbstractXliffActionParameter;

public class ExportNotesParameter extends AbstractXliffActionParameter {

	private String _docId;

	private String _exportPath;

	public String getDocId() {
		return _docId;
	}

	public String getExportPath() {
		return _exportPath;
	}

	public void setDocId(String docId) {
		_docId = docId;
	}

	public void setExportPath(String exportPath) {
		_exportPath = exportPath;
	}
}
