/*
 * Carries the ids of the files to remove; QtExtractUniquesRemoveFilesController rejects the
 * request when this list is null or empty.
 */
package org.brarimex.editor.quicktools.files.extractuniques;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

public class QtExtractUniquesRemoveFilesControllerParameter extends AbstractWuiControllerParameter {

	private List<String> _fileIds;

	public List<String> getFileIds() {
		return _fileIds;
	}

	public void setFileIds(List<String> fileIds) {
		_fileIds = fileIds;
	}
}
