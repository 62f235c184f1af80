/*
 * Carries the inputs of the add-local-blacklist action as string lists. These are the ids of
 * blacklists already in the dialog, candidate directory paths, and project target locale codes.
 * Only the first path is read, and only outside desktop mode. Setters store the given list
 * references as they are.
 */
package org.brarimex.editor.project.desktop.creation.blacklist;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class PcAddLocalBlacklistParameter extends AbstractProgressActionParameter {

	/**
	 * Must be non-null for checkParameter to pass; an empty list means nothing has been added yet.
	 */
	private List<String> _alreadyAddedBlacklistIds;
	private List<String> _blacklistPaths;
	/**
	 * Must be non-empty, and each entry must pass Locale.checkLocale.
	 */
	private List<String> _projectTargetLocales;

	public List<String> getAlreadyAddedBlacklistIds() {
		return _alreadyAddedBlacklistIds;
	}

	public List<String> getBlacklistPaths() {
		return _blacklistPaths;
	}

	public List<String> getProjectTargetLocales() {
		return _projectTargetLocales;
	}

	public void setAlreadyAddedBlacklistIds(List<String> alreadyAddedBlacklistIds) {
		_alreadyAddedBlacklistIds = alreadyAddedBlacklistIds;
	}

	public void setBlacklistPaths(List<String> blacklistPaths) {
		_blacklistPaths = blacklistPaths;
	}

	public void setProjectTargetLocales(List<String> projectTargetLocales) {
		_projectTargetLocales = projectTargetLocales;
	}
}
