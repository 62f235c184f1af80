/*
 * Carries the values of one connect request to PcConnectToTmWfServerAction, which validates them
 * in checkParameter and reads them in longProcess. The setters store values as given, lists
 * included, without any checks.
 */
package org.brarimex.editor.project.desktop.creation.tm;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class PcConnectToTmWfServerParameter extends AbstractProgressActionParameter {

	/**
	 * Registry ids of TMs already added; the new TM is compared with each of them. It must not be
	 * null but may be empty.
	 */
	private List<String> _alreadyAddedTmIds;

	/**
	 * Used only when _useCleanupPassword is true; otherwise the action passes null.
	 */
	private String _cleanupPassword;

	/**
	 * Id of the connect dialog, which is closed after a successful connection; it must not be
	 * empty.
	 */
	private String _dialogId;

	/**
	 * Parsed with TmPriority.parse; only PRIMARY makes the TM primary, and an empty value is
	 * rejected.
	 */
	private String _priority;

	private String _projectSourceLocale;

	/**
	 * Target locale codes; the list must not be empty and each code must pass Locale.checkLocale.
	 */
	private List<String> _projectTargetLocales;

	private boolean _readOnly;

	private String _tmName;

	private String _url;

	private boolean _useCleanupPassword;

	private boolean _encryptConnection;

	public List<String> getAlreadyAddedTmIds() {
		return _alreadyAddedTmIds;
	}

	public String getCleanupPassword() {
		return _cleanupPassword;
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

	public String getTmName() {
		return _tmName;
	}

	public String getUrl() {
		return _url;
	}

	public boolean isEncryptConnection() {
		return _encryptConnection;
	}

	public boolean isReadOnly() {
		return _readOnly;
	}

	public boolean isUseCleanupPassword() {
		return _useCleanupPassword;
	}

	public void setAlreadyAddedTmIds(List<String> alreadyAddedTmIds) {
		this._alreadyAddedTmIds = alreadyAddedTmIds;
	}

	public void setCleanupPassword(String cleanupPassword) {
		this._cleanupPassword = cleanupPassword;
	}

	public void setDialogId(String dialogId) {
		this._dialogId = dialogId;
	}

	public void setEncryptConnection(boolean encryptConnection) {
		this._encryptConnection = encryptConnection;
	}

	public void setPriority(String priority) {
		this._priority = priority;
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

	public void setTmName(String tmName) {
		this._tmName = tmName;
	}

	public void setUrl(String url) {
		this._url = url;
	}

	public void setUseCleanupPassword(boolean useCleanupPassword) {
		this._useCleanupPassword = useCleanupPassword;
	}
}
