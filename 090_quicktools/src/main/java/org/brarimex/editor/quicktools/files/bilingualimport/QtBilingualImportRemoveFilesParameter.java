/*
 * Carries two ID lists, one of bilingual file IDs and one of XLIFF file IDs, through plain getters
 * and setters. Both stay null until set, and each list is stored as passed.
 */
package org.brarimex.editor.quicktools.files.bilingualimport;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

public class QtBilingualImportRemoveFilesParameter extends
		AbstractWuiControllerParameter {

	private List<String> _bilingualFileIds;

	private List<String> _xliffFileIds;

	public List<String> getBilingualFileIds() {
		return _bilingualFileIds;
	}

	public List<String> getXliffFileIds() {
		return _xliffFileIds;
	}

	public void setBilingualFileIds(List<String> fileIds) {
		_bilingualFileIds = fileIds;
	}

	public void setXliffFileIds(List<String> xliffFileIds) {
		_xliffFileIds = xliffFileIds;
	}
}
