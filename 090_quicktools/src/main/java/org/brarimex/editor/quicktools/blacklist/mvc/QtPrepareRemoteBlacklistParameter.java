/*
 * Holds the dialog-opening data for a remote blacklist preparation request;
 * QtPrepareRemoteBlacklistController throws when this field is null.
 */
package org.brarimex.editor.quicktools.blacklist.mvc;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class QtPrepareRemoteBlacklistParameter extends AbstractWuiControllerParameter {

	private InitDialogData _initDialogData;

	public InitDialogData getInitDialogData() {
		return _initDialogData;
	}

	public void setInitDialogData(InitDialogData initDialogData) {
		_initDialogData = initDialogData;
	}
}
