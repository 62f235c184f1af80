/*
 * Carries the dialog init data for LoadSegmentChangesDialogAction alongside the inherited project
 * fields, such as the MlProject id. That action rejects the parameter when the init data is null
 * and uses it to open, update or close the dialog.
 */
package org.brarimex.editor.project.actions.files;

import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.project.actions.commons.AbstractProjectActionParameter;

public class LoadSegmentChangesDialogActionParameter extends AbstractProjectActionParameter {

	private InitDialogData _initDialogData;

	/**
	 * @return the initDialogData
	 */
	public InitDialogData getInitDialogData() {
		return _initDialogData;
	}

	/**
	 * @param initDialogData
	 *            the initDialogData to set
	 */
	public void setInitDialogData(InitDialogData initDialogData) {
		_initDialogData = initDialogData;
	}

}
