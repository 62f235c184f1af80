/*
 * Request bean for ExportTmAction: the TM id, target file path and export type name parsed by
 * ETmExportType.getType; the BL project id checked as a locale comes from the base class.
 */
package org.brarimex.editor.tm.desktop.actions;

import org.brarimex.editor.tm.actions.AbstractImportExportTmActionParameter;

public class ExportTmActionParameter extends AbstractImportExportTmActionParameter {

	private String _exportPath;

	private String _exportType;

	private String _tmId;

	public String getExportPath() {
		return _exportPath;
	}

	public String getExportType() {
		return _exportType;
	}

	public String getTmId() {
		return _tmId;
	}

	public void setExportPath(String exportPath) {
		_exportPath = exportPath;
	}

	public void setExportType(String exportType) {
		_exportType = exportType;
	}

	public void setTmId(String tmId) {
		_tmId = tmId;
	}
}
