/*
 * Carries the dialog init data for QtPrepareRemoteTmController, which refuses a null value; the
 * other model fields are read from the inherited base parameter.
 */
package org.brarimex.editor.quicktools.tm.mvc;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class QtPrepareRemoteTmParameter extends AbstractWuiControllerParameter {

	private InitDialogData _initDialogData;

	public InitDialogData getInitDialogData() {
		return _initDialogData;
	}

	public void setInitDialogData(final InitDialogData initDialogData) {
		_initDialogData = initDialogData;
	}

}
