/*
 * Carries a create-local-blacklist request from the dialog to PcCreateLocalBlacklistAction. It
 * holds the parent folder, blacklist name, target locale code, read-only flag, dialog id and the
 * ids already added to the project. proceed starts false and is set to true only by the warning
 * preprocessor after the user confirms a non-default folder.
 */
package org.brarimex.editor.project.desktop.creation.blacklist;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class PcCreateLocalBlacklistParameter extends AbstractProgressActionParameter {
	/**
	 * Registry ids used to reject a new blacklist whose URL or symbolic name is already taken.
	 */
	private List<String> _alreadyAddedBlacklistIds;
	private String _blacklistName;
	private String _blacklistPath;
	private String _dialogId;
	/**
	 * When true, the action skips the default-location warning.
	 */
	private boolean _proceed;
	private boolean _readOnly;
	private String _targetLocale;

	public List<String> getAlreadyAddedBlacklistIds() {
		return _alreadyAddedBlacklistIds;
	}

	public String getBlacklistName() {
		return _blacklistName;
	}

	public String getBlacklistPath() {
		return _blacklistPath;
	}

	public String getDialogId() {
		return _dialogId;
	}

	public String getTargetLocale() {
		return _targetLocale;
	}

	public boolean isProceed() {
		return _proceed;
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

	public void setBlacklistPath(String blacklistPath) {
		_blacklistPath = blacklistPath;
	}

	public void setDialogId(String dialogId) {
		_dialogId = dialogId;
	}

	public void setProceed(boolean proceed) {
		_proceed = proceed;
	}

	public void setReadOnly(boolean readOnly) {
		_readOnly = readOnly;
	}

	public void setTargetLocale(String targetLocale) {
		_targetLocale = targetLocale;
	}
}
