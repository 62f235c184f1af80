/*
 * Holds a connector together with the blacklist id, project, target language and ancestor it was
 * opened for. All five fields are final and set only in the constructor. Each getter returns its
 * field as stored. The constructor does no null checks, so a null argument comes back from its
 * getter as null.
 */
package org.brarimex.editor.blacklistadmin.services;

import org.brarimex.editor.blacklist.services.BlacklistConnector;
import org.brarimex.editor.commons.enums.ResourceAncestorsEnum;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.foundation.locale.Locale;

public class BlacklistData {

	private final ResourceAncestorsEnum	_blacklistAncestor;
	private final BlacklistConnector	_blacklistConnector;
	private final String				_blacklistId;
	private final BlProject				_blProject;
	private final Locale				_targetLanguage;

	/**
	 * The arguments are stored in a different order from the one in which the fields are declared.
	 */
	public BlacklistData(BlacklistConnector blacklistConnector, String blacklistId, BlProject blProject,
			Locale targetLanguage, ResourceAncestorsEnum blacklistAncestor) {
		_blacklistConnector = blacklistConnector;
		_blacklistId = blacklistId;
		_blProject = blProject;
		_targetLanguage = targetLanguage;
		_blacklistAncestor = blacklistAncestor;
	}

	public ResourceAncestorsEnum getBlacklistAncestor() {
		return _blacklistAncestor;
	}

	public BlacklistConnector getBlacklistConnector() {
		return _blacklistConnector;
	}

	public String getBlacklistId() {
		return _blacklistId;
	}

	public BlProject getBlProject() {
		return _blProject;
	}

	public Locale getTargetLanguage() {
		return _targetLanguage;
	}
}
