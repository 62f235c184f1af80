/*
 * Carries the request fields for creating a local blacklist: the dialog id, name, directory path,
 * target locale and a proceed flag.
 */
package org.brarimex.editor.quicktools.blacklist;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class QtCreateLocalBlacklistParameter extends AbstractProgressActionParameter {

	private String _blacklistName;
	
	private String _blacklistPath;

	private String _dialogId;

	/**
	 * False until AreYouSurePreprocessor sets it on a key-0 answer. Once it is true, longProcess
	 * skips the non-default-location warning and creates the blacklist.
	 */
	private boolean _proceed;

	private String _targetLocale;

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

	public void setTargetLocale(String targetLocale) {
		_targetLocale = targetLocale;
	}
}
