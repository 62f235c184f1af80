/*
 * Carries the input of PcModifyBlacklistServerConnectionAction: the edited name, URL, target
 * locale code and read-only flag, the ID of the entry being changed, the IDs already added to the
 * project, the project target locale codes, and the ID of the connection dialog to close. Values
 * are plain strings and lists with no checks of their own; the action's checkParameter validates
 * them.
 */
package org.brarimex.editor.project.desktop.creation.blacklist.modify;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class PcModifyBlacklistServerConnectionParameter extends AbstractProgressActionParameter {

	/**
	 * The setter keeps the caller's list reference and the getter returns it. The action's removal
	 * of the current ID is therefore visible to whoever set the list.
	 */
	private List<String> _alreadyAddedBlacklistIds;
	private String _blacklistName;
	/**
	 * Locale code as text. The action passes it to Locale.makeLocale only after checkLocale has
	 * accepted it.
	 */
	private String _blacklistTargetLocale;
	private String _currentBlacklistId;
	private String _dialogId;
	private List<String> _projectTargetLocales;
	/**
	 * Stays false when it is never set.
	 */
	private boolean _readOnly;
	private String _url;

	public List<String> getAlreadyAddedBlacklistIds() {
		return _alreadyAddedBlacklistIds;
	}

	public String getBlacklistName() {
		return _blacklistName;
	}

	public String getBlacklistTargetLocale() {
		return _blacklistTargetLocale;
	}

	public String getCurrentBlacklistId() {
		return _currentBlacklistId;
	}

	public String getDialogId() {
		return _dialogId;
	}

	public List<String> getProjectTargetLocales() {
		return _projectTargetLocales;
	}

	public String getUrl() {
		return _url;
	}

	public boolean isReadOnly() {
		return _readOnly;
	}

	public void setAlreadyAddedBlacklistIds(List<String> alreadyAddedBlacklistIds) {
		_alreadyAddedBlacklistIds = alreadyAddedBlacklistIds;
	}

	public void setBlacklistName(String blacklistName) {
		_blacklistName = blacklistName;
	}

	public void setBlacklistTargetLocale(String blacklistTargetLocale) {
		_blacklistTargetLocale = blacklistTargetLocale;
	}

	public void setCurrentBlacklistId(String currentBlacklistId) {
		_currentBlacklistId = currentBlacklistId;
	}

	public void setDialogId(String dialogId) {
		_dialogId = dialogId;
	}

	public void setProjectTargetLocales(List<String> projectTargetLocales) {
		_projectTargetLocales = projectTargetLocales;
	}

	public void setReadOnly(boolean readOnly) {
		_readOnly = readOnly;
	}

	public void setUrl(String url) {
		_url = url;
	}
}
