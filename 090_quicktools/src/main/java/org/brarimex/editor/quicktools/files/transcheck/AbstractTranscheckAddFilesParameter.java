package org.brarimex.editor.quicktools.files.transcheck;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

/**
 * Provides file paths for files to add into card's grid.
 */
public abstract class AbstractTranscheckAddFilesParameter extends AbstractProgressActionParameter {

	/**
	 * A null or empty list makes the action ask the user through the dialog instead of using given
	 * paths.
	 */
	private List<String> _filePaths;

	public List<String> getFilePaths() {
		return _filePaths;
	}

	public void setFilePaths(final List<String> filePaths) {
		_filePaths = filePaths;
	}
}
