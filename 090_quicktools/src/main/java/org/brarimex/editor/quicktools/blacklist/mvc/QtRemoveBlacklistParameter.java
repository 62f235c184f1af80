/*
 * Carries the ids of the blacklists to remove; QtRemoveBlacklistController rejects both a null
 * list and an empty one.
 */
package org.brarimex.editor.quicktools.blacklist.mvc;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

public class QtRemoveBlacklistParameter extends AbstractWuiControllerParameter {

	private List<String> _blacklistIds;

	public List<String> getBlacklistIds() {
		return _blacklistIds;
	}

	public void setBlacklistIds(List<String> blacklistIds) {
		_blacklistIds = blacklistIds;
	}
}
