/*
 * Abstract base that holds one settable string of additional server data, null until set; it
 * cannot be instantiated directly.
 */
package org.brarimex.editor.actions.services;

public abstract class AbstractWuiControllerParameter {

	private String _additionalServerData;

	public String getAdditionalServerData() {
		return _additionalServerData;
	}

	public void setAdditionalServerData(String additionalServerData) {
		_additionalServerData = additionalServerData;
	}
}
