/*
 * Carries the dialog init data for QtPrepareProjectTmController, which rejects the request when
 * this value is null, before any project lookup.
 */
package org.brarimex.editor.quicktools.tm.mvc;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class QtPrepareProjectTmParameter extends AbstractWuiControllerParameter {

	private InitDialogData _initDialogData;

	public InitDialogData getInitDialogData() {
		return _initDialogData;
	}

	public void setInitDialogData(final InitDialogData initDialogData) {
		_initDialogData = initDialogData;
	}

}
