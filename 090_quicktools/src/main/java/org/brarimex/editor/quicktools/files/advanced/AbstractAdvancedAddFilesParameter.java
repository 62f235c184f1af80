/*
 * Carries the list of paths an add action works on; a null or empty list makes the action take its
 * dialog branch instead.
 */
package org.brarimex.editor.quicktools.files.advanced;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public abstract class AbstractAdvancedAddFilesParameter extends AbstractProgressActionParameter {
	private List<String> _filePaths;

	public List<String> getFilePaths() {
		return _filePaths;
	}

	public void setFilePaths(List<String> filePaths) {
		_filePaths = filePaths;
	}
}
