/*
 * Carries the dialog initialization data for LoadReuseProjectTmDialogController, which rejects a
 * null value and otherwise passes it to the view.
 */
package org.brarimex.editor.tm.desktop.controllers;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class LoadReuseProjectTmDialogParameter extends AbstractWuiControllerParameter {

	private InitDialogData _initDialogData;

	public InitDialogData getInitDialogData() {
		return _initDialogData;
	}

	public void setInitDialogData(InitDialogData initDialogData) {
		_initDialogData = initDialogData;
	}

}
