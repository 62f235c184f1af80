/*
 * Holds the dialog init data that the import-dialog controller puts into its model under
 * simpleWuiOpenDialogData. That controller does not check it for null.
 */
package org.brarimex.editor.quicktools.glossary.mvc;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

/**
 * Parameter class for <code>QtPrepareImportGlossaryDialogController.java</code>.
 */
public class QtPrepareImportGlossaryDialogParameter extends AbstractWuiControllerParameter {
	private InitDialogData _initDialogData;

	public InitDialogData getInitDialogData() {
		return _initDialogData;
	}

	public void setInitDialogData(InitDialogData initDialogData) {
		this._initDialogData = initDialogData;
	}
}
