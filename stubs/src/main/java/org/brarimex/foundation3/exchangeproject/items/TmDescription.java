// Stand-in for the maker's foundation library (project packages): one translation memory of the project.
package org.brarimex.foundation3.exchangeproject.items;

import org.brarimex.foundation.locale.Locale;

public class TmDescription {

	private Locale _sourceLanguage;

	private Locale _targetLanguage;

	private String _tmName;

	/** "local", "http", "gltm" or "wfa". */
	private String _tmType;

	private boolean _readOnly;

	private String _url;

	private Boolean _primary;

	private Boolean _obfuscateUrl;

	private boolean _encryptedConnection;

	private StorableFile _tmDirectory;

	public TmDescription(Locale sourceLanguage, Locale targetLanguage, String tmName, String tmType,
			boolean readOnly) {
		_sourceLanguage = sourceLanguage;
		_targetLanguage = targetLanguage;
		_tmName = tmName;
		_tmType = tmType;
		_readOnly = readOnly;
	}

	public Locale getSourceLanguage() {
		return _sourceLanguage;
	}

	public Locale getTargetLanguage() {
		return _targetLanguage;
	}

	public String getTmName() {
		return _tmName;
	}

	public String getTmType() {
		return _tmType;
	}

	public boolean isReadOnly() {
		return _readOnly;
	}

	public String getUrl() {
		return _url;
	}

	public void setUrl(String url) {
		_url = url;
	}

	/** Null when not given. */
	public Boolean getPrimary() {
		return _primary;
	}

	public void setPrimary(Boolean primary) {
		_primary = primary;
	}

	/** Null when not given. */
	public Boolean getObfuscateUrl() {
		return _obfuscateUrl;
	}

	public void setObfuscateUrl(Boolean obfuscateUrl) {
		_obfuscateUrl = obfuscateUrl;
	}

	public boolean isEncryptedConnection() {
		return _encryptedConnection;
	}

	public void setEncryptedConnection(boolean encryptedConnection) {
		_encryptedConnection = encryptedConnection;
	}

	/** The stored folder of a local TM; null for the others. */
	public StorableFile getTmDirectory() {
		return _tmDirectory;
	}

	public void setTmDirectory(StorableFile tmDirectory) {
		_tmDirectory = tmDirectory;
	}
}
