/*
 * Holds the inputs of a bilingual export action (a directory path, a list of document ids, a
 * target language and a token) as plain mutable fields on top of the shared project action
 * parameter base.
 */
package org.brarimex.editor.project.bilingualexport;

import java.util.List;

import org.brarimex.editor.project.actions.commons.AbstractProjectActionParameter;

public class ProjBilingualExportParameter extends AbstractProjectActionParameter {

	private String _directoryPath;

	private List<String> _docIds;

	private String _targetLanguage;

	private String _token;

	public String getDirectoryPath() {
		return _directoryPath;
	}

	public List<String> getDocIds() {
		return _docIds;
	}

	public String getTargetLanguage() {
		return _targetLanguage;
	}

	public String getToken() {
		return _token;
	}

	public void setDirectoryPath(String directoryPath) {
		_directoryPath = directoryPath;
	}

	/**
	 * The caller's list is stored itself rather than copied, so later changes to that list show
	 * through getDocIds.
	 */
	public void setDocIds(List<String> docIds) {
		_docIds = docIds;
	}

	public void setTargetLanguage(String targetLanguage) {
		_targetLanguage = targetLanguage;
	}

	public void setToken(String token) {
		_token = token;
	}

}
