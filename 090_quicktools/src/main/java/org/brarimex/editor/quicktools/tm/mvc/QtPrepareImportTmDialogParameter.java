/*
 * Carries the dialog init data, which the import dialog controller copies into the model unchanged
 * under simpleWuiOpenDialogData.
 */
package org.brarimex.editor.quicktools.tm.mvc;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class QtPrepareImportTmDialogParameter extends AbstractWuiControllerParameter {
	
	private InitDialogData _initDialogData;
	
	public InitDialogData getInitDialogData() {
		return _initDialogData;
	}
	
	public void setInitDialogData(InitDialogData initDialogData) {
		_initDialogData = initDialogData;
	}
	
}
