/*
 * Carries what QtLoadDialogController needs: the init data used to open the dialog and a content
 * map used to fill it.
 */
package org.brarimex.editor.quicktools.action;

import java.util.Map;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class QtLoadDialogParameter extends AbstractWuiControllerParameter {

	/**
	 * The setter keeps the map passed in, not a copy.
	 */
	private Map<String, Object> _dialogContentMap;

	private InitDialogData _initDialogData;

	public Map<String, Object> getDialogContentMap() {
		return _dialogContentMap;
	}

	public InitDialogData getInitDialogData() {
		return _initDialogData;
	}

	public void setDialogContentMap(Map<String, Object> dialogContentMap) {
		_dialogContentMap = dialogContentMap;
	}

	public void setInitDialogData(InitDialogData initDialogData) {
		_initDialogData = initDialogData;
	}
}
