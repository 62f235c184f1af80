/*
 * Request data for opening the placeable edit dialog: adds the dialog's initial data to the
 * inherited position and segment ordinal.
 */
package org.brarimex.editor.xliff.mvc.edit.placeable;

import org.brarimex.editor.browserwindow.services.InitDialogData;

public class PrepareEditPlaceableParameters extends AbstractEditPlaceableParameter {

	private InitDialogData _initDialogData;

	public InitDialogData getInitDialogData() {
		return _initDialogData;
	}

	public void setInitDialogData(InitDialogData initDialogData) {
		_initDialogData = initDialogData;
	}
}
