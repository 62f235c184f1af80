package org.brarimex.editor.actions.commons;

import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.wui.elements.WuiDialog;

/**
 * Holds a dialog together with its init data.
 */
public class DialogHolder {

	private WuiDialog _dialog;
	private InitDialogData _initDialogData;

	/**
	 * @param dialog
	 *            to be shown
	 * @param initDialogData
	 *            contains further data
	 */
	protected DialogHolder(WuiDialog dialog, InitDialogData initDialogData) {
		_dialog = dialog;
		_initDialogData = initDialogData;
	}

	public WuiDialog getDialog() {
		return _dialog;
	}

	public InitDialogData getInitDialogData() {
		return _initDialogData;
	}
}
