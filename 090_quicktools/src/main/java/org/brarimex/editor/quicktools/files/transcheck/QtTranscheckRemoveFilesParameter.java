/*
 * Carries the ids of transcheck files to remove; QtTranscheckRemoveFilesController rejects the
 * request when the list is null or empty.
 */
package org.brarimex.editor.quicktools.files.transcheck;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

public class QtTranscheckRemoveFilesParameter extends AbstractWuiControllerParameter {

	private List<String> _fileIds;

	public List<String> getFileIds() {
		return _fileIds;
	}

	public void setFileIds(List<String> fileIds) {
		_fileIds = fileIds;
	}

}
