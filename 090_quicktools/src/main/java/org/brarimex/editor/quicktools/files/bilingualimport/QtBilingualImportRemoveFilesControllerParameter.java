/*
 * Carries the bilingual file ids that the remove controller checks and hands to the file grid;
 * that controller rejects both null and empty lists.
 */
package org.brarimex.editor.quicktools.files.bilingualimport;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

public class QtBilingualImportRemoveFilesControllerParameter extends AbstractWuiControllerParameter {

	private List<String> _bilingualFileIds;

	public List<String> getBilingualFileIds() {
		return _bilingualFileIds;
	}

	public void setBilingualFileIds(List<String> fileIds) {
		_bilingualFileIds = fileIds;
	}
}
