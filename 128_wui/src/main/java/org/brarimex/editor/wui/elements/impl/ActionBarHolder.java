package org.brarimex.editor.wui.elements.impl;

import org.brarimex.editor.preferences.services.items.ActionBarProjectConfigurationItem;

/**
 * Keeps the action bar configuration item of a perspective until it has been sent.
 */
public class ActionBarHolder {

	/**
	 * Null until an item is set; the getter returns null before then.
	 */
	private ActionBarProjectConfigurationItem _actionBarItem;

	public ActionBarProjectConfigurationItem getActionBarItem() {
		return _actionBarItem;
	}

	public void setActionBarItem(ActionBarProjectConfigurationItem actionBarItem) {
		_actionBarItem = actionBarItem;
	}

}
