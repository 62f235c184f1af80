/*
 * Carries one reference-file removal request: the paths to remove, the dialog data, whether to
 * archive the files and whether the user has confirmed. RemoveReferenceFilesAction reads these
 * fields; both booleans default to false, so a fresh request is unconfirmed and does not archive.
 */
package org.brarimex.editor.project.actions.files;

import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.project.actions.commons.AbstractProjectActionParameter;

public class RemoveReferenceFilesParameter extends
		AbstractProjectActionParameter {
	private boolean _archiveFiles;

	private InitDialogData _initDialogData;

	private String[] _referenceFilePaths;

	private boolean _removeConfirmed;

	public InitDialogData getInitDialogData() {
		return _initDialogData;
	}

	public String[] getReferenceFilePaths() {
		return _referenceFilePaths;
	}

	public boolean isArchiveFiles() {
		return _archiveFiles;
	}

	public boolean isRemoveConfirmed() {
		return _removeConfirmed;
	}

	public void setArchiveFiles(boolean archiveFiles) {
		this._archiveFiles = archiveFiles;
	}

	public void setInitDialogData(InitDialogData initDialogData) {
		this._initDialogData = initDialogData;
	}

	public void setReferenceFilePaths(String[] referenceFilePaths) {
		this._referenceFilePaths = referenceFilePaths;
	}

	public void setRemoveConfirmed(boolean removeConfirmed) {
		this._removeConfirmed = removeConfirmed;
	}

}
