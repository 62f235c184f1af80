/*
 * Request parameters for opening the go-to-segment dialog; the InitDialogData carries the dialog
 * id, and the controller's checkParam requires it.
 */
package org.brarimex.editor.xliff.mvc;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class LoadGoToSegmentDialogParameter extends AbstractWuiControllerParameter {

	private InitDialogData _initDialogData;

	public InitDialogData getInitDialogData() {
		return _initDialogData;
	}

	public void setInitDialogData(final InitDialogData initDialogData) {
		_initDialogData = initDialogData;
	}

}
