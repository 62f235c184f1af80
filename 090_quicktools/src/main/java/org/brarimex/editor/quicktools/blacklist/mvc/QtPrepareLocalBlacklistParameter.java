/*
 * Request bean for the local blacklist dialog; holds the dialog init data, which the controller
 * requires to be non-null before building its model.
 */
package org.brarimex.editor.quicktools.blacklist.mvc;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class QtPrepareLocalBlacklistParameter extends AbstractWuiControllerParameter {

	private InitDialogData _initDialogData;

	public InitDialogData getInitDialogData() {
		return _initDialogData;
	}

	public void setInitDialogData(InitDialogData initDialogData) {
		this._initDialogData = initDialogData;
	}

}
