/*
 * Holds the dialog init data for the local glossary controller, which rejects null before building
 * its model and returns it under simpleWuiOpenDialogData.
 */
package org.brarimex.editor.quicktools.glossary.mvc;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

/**
 * Parameter class for <code>QtPrepareLocalGlossaryController.java</code>.
 */
public class QtPrepareLocalGlossaryParameter extends AbstractWuiControllerParameter {
	private InitDialogData _initDialogData;

	public InitDialogData getInitDialogData() {
		return _initDialogData;
	}

	public void setInitDialogData(InitDialogData initDialogData) {
		this._initDialogData = initDialogData;
	}
}
