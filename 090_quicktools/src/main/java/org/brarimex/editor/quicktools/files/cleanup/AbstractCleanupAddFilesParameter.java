/*
 * Holds the file paths for the cleanup add action; a null or empty list makes that action obtain
 * its paths through the dialog branch.
 */
package org.brarimex.editor.quicktools.files.cleanup;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public abstract class AbstractCleanupAddFilesParameter extends AbstractProgressActionParameter {

	private List<String> _filePaths;

	public List<String> getFilePaths() {
		return _filePaths;
	}

	public void setFilePaths(List<String> filePaths) {
		this._filePaths = filePaths;
	}

}
