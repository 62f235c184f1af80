/*
 * Holds the user's save answer: TRUE for yes, FALSE for no, and null until answered; Cancel leaves
 * it unchanged.
 */
package org.brarimex.editor.project.actions.files;

import org.brarimex.editor.project.actions.commons.AbstractProjectActionParameter;

public class SaveDirtyFilesParameter extends AbstractProjectActionParameter {

	private Boolean _saveDirtyFiles;

	public Boolean getSaveDirtyFiles() {
		return _saveDirtyFiles;
	}

	public void setSaveDirtyFiles(Boolean saveDirtyFiles) {
		_saveDirtyFiles = saveDirtyFiles;
	}

}
