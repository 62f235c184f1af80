/*
 * Holds the document id, project id and target locale for loading dialog data, as a mutable bean.
 * Each field is null until it is set, and nothing is validated.
 */
package org.brarimex.editor.glossary.services;

public class GlossaryDialogDataParameters {

	private String _docId;

	private String _mlProjectId;

	private String _targetLocale;

	public String getDocId() {
		return _docId;
	}

	public String getMlProjectId() {
		return _mlProjectId;
	}

	public String getTargetLocale() {
		return _targetLocale;
	}

	public void setDocId(String docId) {
		_docId = docId;
	}

	public void setMlProjectId(String mlProjectId) {
		_mlProjectId = mlProjectId;
	}

	public void setTargetLocale(String targetLocale) {
		_targetLocale = targetLocale;
	}

}
