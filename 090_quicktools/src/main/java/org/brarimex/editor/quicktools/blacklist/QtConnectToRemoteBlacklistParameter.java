/*
 * Carries the request fields for connecting to a remote blacklist: the dialog to close, the
 * blacklist name, its URL and a target-locale string that is passed to Locale.makeLocale. The
 * action's checkParameter requires the dialog id, name and URL to be non-empty.
 */
package org.brarimex.editor.quicktools.blacklist;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class QtConnectToRemoteBlacklistParameter extends AbstractProgressActionParameter {
	
	private String _blacklistName;
	
	private String _dialogId;
	
	private String _targetLocale;
	
	private String _url;
	
	public String getBlacklistName() {
		return _blacklistName;
	}
	
	public String getDialogId() {
		return _dialogId;
	}
	
	public String getTargetLocale() {
		return _targetLocale;
	}
	
	public String getUrl() {
		return _url;
	}
	
	public void setBlacklistName(String blacklistName) {
		_blacklistName = blacklistName;
	}
	
	public void setDialogId(String dialogId) {
		_dialogId = dialogId;
	}
	
	public void setTargetLocale(String targetLocale) {
		_targetLocale = targetLocale;
	}
	
	public void setUrl(String url) {
		_url = url;
	}
	
}
