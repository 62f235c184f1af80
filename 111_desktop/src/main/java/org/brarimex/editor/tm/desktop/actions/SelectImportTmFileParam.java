/*
 * Carries the import type name, on top of the base dialog parameters, which SelectImportTmFile
 * validates and then parses into an ETmImportType.
 */
package org.brarimex.editor.tm.desktop.actions;

import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;

public class SelectImportTmFileParam extends AbstractSingleFileDialogActionParam {

	private String _importType;

	public String getImportType() {
		return _importType;
	}

	public void setImportType(String importType) {
		_importType = importType;
	}

}
