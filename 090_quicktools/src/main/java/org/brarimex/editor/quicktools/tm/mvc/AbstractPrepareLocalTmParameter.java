/*
 * Carries the dialog init data that the prepare-local-TM controller requires and forwards to the
 * view.
 */
package org.brarimex.editor.quicktools.tm.mvc;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public abstract class AbstractPrepareLocalTmParameter extends AbstractWuiControllerParameter {

	private InitDialogData _initDialogData;

	public InitDialogData getInitDialogData() {
		return _initDialogData;
	}

	public void setInitDialogData(InitDialogData initDialogData) {
		this._initDialogData = initDialogData;
	}
}
