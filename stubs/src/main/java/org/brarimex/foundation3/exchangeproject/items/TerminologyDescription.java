// Stand-in for the maker's foundation library (project packages): one glossary of the project.
package org.brarimex.foundation3.exchangeproject.items;

import org.brarimex.foundation.locale.Locale;

public class TerminologyDescription {

	public enum TerminologyType {
		LOCAL_TERMINOLOGY, TRM_HTTP_TERMINOLOGY, WFA_TERMINOLOGY, WF_TERMINOLOGY
	}

	private Locale _sourceLanguage;

	private Locale _targetLanguage;

	private String _terminologyName;

	private TerminologyType _terminologyType;

	private boolean _readOnly;

	private String _url;

	private Boolean _obfuscateUrl;

	private StorableFile _directory;

	public TerminologyDescription(Locale sourceLanguage, Locale targetLanguage, String terminologyName,
			TerminologyType terminologyType, boolean readOnly) {
		_sourceLanguage = sourceLanguage;
		_targetLanguage = targetLanguage;
		_terminologyName = terminologyName;
		_terminologyType = terminologyType;
		_readOnly = readOnly;
	}

	public Locale getSourceLanguage() {
		return _sourceLanguage;
	}

	public Locale getTargetLanguage() {
		return _targetLanguage;
	}

	public String getTerminologyName() {
		return _terminologyName;
	}

	public TerminologyType getTerminologyType() {
		return _terminologyType;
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

	/** The stored folder of a local glossary; null for the others. */
	public StorableFile getDirectory() {
		return _directory;
	}

	public void setDirectory(StorableFile directory) {
		_directory = directory;
	}
}
