/*
 * Plain mutable holder for a progress action's id and an extra server data string; both start null
 * and are stored exactly as given.
 */
package org.brarimex.editor.actions.services;

public class AbstractProgressActionParameter {

	private String _additionalServerData;
	private String _actionId;

	public String getActionId() {
		return _actionId;
	}

	public String getAdditionalServerData() {
		return _additionalServerData;
	}

	public void setActionId(String actionId) {
		_actionId = actionId;
	}

	public void setAdditionalServerData(String additionalServerData) {
		_additionalServerData = additionalServerData;
	}
}
