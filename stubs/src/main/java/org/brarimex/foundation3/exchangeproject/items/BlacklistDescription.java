// Stand-in for the maker's foundation library (project packages): one blacklist of the project.
package org.brarimex.foundation3.exchangeproject.items;

import org.brarimex.foundation.locale.Locale;

public class BlacklistDescription {

	public enum BlacklistType {
		LOCAL_BLACKLIST, REMOTE_BLACKLIST;

		public String getName() {
			return name();
		}
	}

	private Locale _targetLanguage;

	private String _blacklistName;

	private BlacklistType _blacklistType;

	private boolean _readOnly;

	private String _url;

	private Boolean _obfuscateUrl;

	private StorableFile _directory;

	public BlacklistDescription(Locale targetLanguage, String blacklistName, BlacklistType blacklistType,
			boolean readOnly) {
		_targetLanguage = targetLanguage;
		_blacklistName = blacklistName;
		_blacklistType = blacklistType;
		_readOnly = readOnly;
	}

	public Locale getTargetLanguage() {
		return _targetLanguage;
	}

	public String getBlacklistName() {
		return _blacklistName;
	}

	public BlacklistType getBlacklistType() {
		return _blacklistType;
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
	public Boolean getObfuscateUrl() {
		return _obfuscateUrl;
	}

	public void setObfuscateUrl(Boolean obfuscateUrl) {
		_obfuscateUrl = obfuscateUrl;
	}

	/** The stored folder of a local blacklist; null for a remote one. */
	public StorableFile getDirectory() {
		return _directory;
	}

	public void setDirectory(StorableFile directory) {
		_directory = directory;
	}
}
