/*
 * Holds the values of one request to change a TM's server connection: identifiers, TM settings,
 * project locale codes, and the server URL and API key. It does no validation. The modify action's
 * checkParameter checks each value before longProcess uses it.
 */
package org.brarimex.editor.project.desktop.creation.tm.modify;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class PcModifyTmWfaServerConnectionParameter extends AbstractProgressActionParameter {

	/**
	 * Stored and returned by reference. The modify action removes the modified TM's id from this
	 * same list.
	 */
	private List<String> _alreadyAddedTmIds;
	private String _apiKey;
	private String _dialogId;
	/**
	 * Compared with TmPriority.PRIMARY's value to decide whether the new TM is primary.
	 */
	private String _priority;
	private String _projectSourceLocale;
	private List<String> _projectTargetLocales;
	/**
	 * Passed to the new descriptor as its read-only flag. It is false unless set.
	 */
	private boolean _readOnly;
	private String _tmId;
	private String _tmName;

	private String _url;

	public List<String> getAlreadyAddedTmIds() {
		return _alreadyAddedTmIds;
	}

	public String getApiKey() {
		return _apiKey;
	}

	public String getDialogId() {
		return _dialogId;
	}

	public String getPriority() {
		return _priority;
	}

	public String getProjectSourceLocale() {
		return _projectSourceLocale;
	}

	public List<String> getProjectTargetLocales() {
		return _projectTargetLocales;
	}

	public String getTmId() {
		return _tmId;
	}

	public String getTmName() {
		return _tmName;
	}

	public String getUrl() {
		return _url;
	}

	public boolean isReadOnly() {
		return _readOnly;
	}

	public void setAlreadyAddedTmIds(List<String> alreadyAddedTmIds) {
		this._alreadyAddedTmIds = alreadyAddedTmIds;
	}

	public void setApiKey(String apiKey) {
		this._apiKey = apiKey;
	}

	public void setDialogId(String dialogId) {
		_dialogId = dialogId;
	}

	public void setPriority(String priority) {
		_priority = priority;
	}

	public void setProjectSourceLocale(String projectSourceLocale) {
		this._projectSourceLocale = projectSourceLocale;
	}

	public void setProjectTargetLocales(List<String> projectTargetLocales) {
		this._projectTargetLocales = projectTargetLocales;
	}

	public void setReadOnly(boolean readOnly) {
		this._readOnly = readOnly;
	}

	public void setTmId(String tmId) {
		_tmId = tmId;
	}

	public void setTmName(String tmName) {
		_tmName = tmName;
	}

	public void setUrl(String url) {
		_url = url;
	}
}
