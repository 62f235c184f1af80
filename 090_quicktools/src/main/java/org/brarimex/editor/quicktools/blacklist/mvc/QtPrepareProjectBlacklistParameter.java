/*
 * Holds the dialog-opening data for a project blacklist preparation request, as one settable field
 * on top of the shared controller parameter base.
 */
package org.brarimex.editor.quicktools.blacklist.mvc;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class QtPrepareProjectBlacklistParameter extends AbstractWuiControllerParameter {

	private InitDialogData _initDialogData;

	public InitDialogData getInitDialogData() {
		return _initDialogData;
	}

	public void setInitDialogData(InitDialogData initDialogData) {
		_initDialogData = initDialogData;
	}
}
