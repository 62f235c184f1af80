/*
 * Holds the dialog init data for the local TM dialog. QtPrepareLocalTmController rejects a request
 * when it is null and otherwise copies it into the model unchanged.
 */
package org.brarimex.editor.quicktools.tm.mvc;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class QtPrepareLocalTmParameter extends AbstractWuiControllerParameter {
	private InitDialogData _initDialogData;

	/**
	 * @return the initDialogData
	 */
	public InitDialogData getInitDialogData() {
		return _initDialogData;
	}

	/**
	 * @param initDialogData
	 *            the initDialogData to set
	 */
	public void setInitDialogData(InitDialogData initDialogData) {
		_initDialogData = initDialogData;
	}
}
