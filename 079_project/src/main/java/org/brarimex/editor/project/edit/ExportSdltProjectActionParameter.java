/*
 * Request bean for ExportSdltProjectAction, carrying the dialog to close, the output directory and
 * the source package path; checkParameter validates the two paths.
 */
package org.brarimex.editor.project.edit;

import org.brarimex.editor.project.actions.commons.AbstractProjectActionParameter;

public class ExportSdltProjectActionParameter extends AbstractProjectActionParameter {

	private String _dialogId;
	private String _exportSdltDirPath;
	private String _sdltPpxFilePath;

	public String getDialogId() {
		return _dialogId;
	}

	public String getExportSdltDirPath() {
		return _exportSdltDirPath;
	}

	public String getSdltPpxFilePath() {
		return _sdltPpxFilePath;
	}

	public void setDialogId(String dialogId) {
		this._dialogId = dialogId;
	}

	public void setExportSdltDirPath(String exportSdltDirPath) {
		this._exportSdltDirPath = exportSdltDirPath;
	}

	/**
	 * The argument is stored as the source package path that checkParameter requires to exist.
	 */
	public void setSdltPpxFilePath(String sdlprojPath) {
		this._sdltPpxFilePath = sdlprojPath;
	}
}
