package org.brarimex.editor.tm.actions;

/**
 * Parameter for connection to remote TM action.
 * 
 */
public class ConnectToRemoteTmActionParameter extends AbstractTmActionParameter {

	/**
	 * The WFA TM apiKey.
	 */
	private String _apiKey;

	/**
	 * The TM cleanupPassword.
	 */
	private String _cleanupPassword;

	/**
	 * The type of TM connection.
	 */
	private String _connectionType;

	/**
	 * Flag indicating whether the TM connection is encrypted.
	 */
	private boolean _encryptConnection;

	/**
	 * The type of TMs name.
	 */
	private String _name;

	/**
	 * Check, is primary TM should be overwrite by adding {@link #_url}.
	 */
	private boolean _overwritePrimaryTm;

	/**
	 * The type of TM priority.
	 */
	private String _priority;

	/**
	 * The type of TM read only.
	 */
	private boolean _readOnly;

	/**
	 * The type of TM selected.
	 */
	private boolean _selected;

	/**
	 * The type of TM URL.
	 */
	private String _url;

	/**
	 * This flag indicates that clean up password should be used for remote
	 * connection.
	 */
	private boolean _useCleanupPassword;

	/**
	 * @return the apiKey
	 */
	public String getApiKey() {
		// Used only by the wfa type; checkParameter requires it there.
		return _apiKey;
	}

	/**
	 * @return the cleanupPassword
	 */
	public String getCleanupPassword() {
		// For gltm this is sent only when useCleanupPassword is set; for http it is always sent.
		return _cleanupPassword;
	}

	/**
	 * @return the type of TM connection.
	 */
	public String getConnectionType() {
		// Must be one of the remote types that TmValidator.isValidRemote accepts; proceedConnect
		// handles http, gltm and wfa.
		return _connectionType;
	}

	/**
	 * @return the type of TMs name.
	 */
	public String getName() {
		return _name;
	}

	/**
	 * @return the type of TM priority.
	 */
	public String getPriority() {
		// Converted to the primary flag through TmPriorityProvider.
		return _priority;
	}

	/**
	 * @return the type of TM URL.
	 */
	public String getUrl() {
		return _url;
	}

	/**
	 * @return the encryptConnection
	 */
	public boolean isEncryptConnection() {
		return _encryptConnection;
	}

	/**
	 * @return the overwritePrimaryTm
	 */
	public boolean isOverwritePrimaryTm() {
		// Set only by the primary-TM warning preprocessor after the user presses OK.
		return _overwritePrimaryTm;
	}

	/**
	 * @return the type of TM read only.
	 */
	public boolean isReadOnly() {
		return _readOnly;
	}

	/**
	 * @return the type of TM selected.
	 */
	public boolean isSelected() {
		return _selected;
	}

	/**
	 * @return the useCleanupPassword
	 */
	public boolean isUseCleanupPassword() {
		return _useCleanupPassword;
	}

	/**
	 * @param apiKey
	 *            the apiKey to set
	 */
	public void setApiKey(final String apiKey) {
		_apiKey = apiKey;
	}

	/**
	 * @param cleanupPassword
	 *            the cleanupPassword to set
	 */
	public void setCleanupPassword(final String cleanupPassword) {
		_cleanupPassword = cleanupPassword;
	}

	/**
	 * Set the type of TM connection.
	 * 
	 * @param string
	 */
	public void setConnectionType(final String string) {
		_connectionType = string;
	}

	/**
	 * @param encryptConnection
	 *            the encryptConnection to set
	 */
	public void setEncryptConnection(boolean encryptConnection) {
		_encryptConnection = encryptConnection;
	}

	/**
	 * Set the type of TMs name.
	 * 
	 * @param string
	 */
	public void setName(final String string) {
		_name = string;
	}

	/**
	 * @param overwritePrimaryTm
	 *            the overwritePrimaryTm to set
	 */
	public void setOverwritePrimaryTm(boolean overwritePrimaryTm) {
		_overwritePrimaryTm = overwritePrimaryTm;
	}

	/**
	 * Set the type of TM priority.
	 * 
	 * @param string
	 */
	public void setPriority(final String string) {
		_priority = string;
	}

	/**
	 * Set the type of TM read only.
	 * 
	 * @param readOnly
	 */
	public void setReadOnly(final boolean readOnly) {
		_readOnly = readOnly;
	}

	/**
	 * Set the type of TM selected
	 * 
	 * @param selected
	 */
	public void setSelected(final boolean selected) {
		_selected = selected;
	}

	/**
	 * Set the type of TM URL.
	 * 
	 * @param string
	 */
	public void setUrl(final String string) {
		_url = string;
	}

	/**
	 * @param useCleanupPassword the useCleanupPassword to set
	 */
	public void setUseCleanupPassword(boolean useCleanupPassword) {
		_useCleanupPassword = useCleanupPassword;
	}

}
