package org.brarimex.editor.blacklist.services;

import org.brarimex.editor.project.services.ConfigurationItemDescriptor;
import org.brarimex.foundation.locale.Locale;

@SuppressWarnings("squid:S00107")
public abstract class BlacklistConnectionDescriptor implements ConfigurationItemDescriptor {

	private String _blacklistConnectorId;
	private String _blacklistId;
	/**
	 * Stays -1 until setCreationDate stores another value.
	 */
	private long _creationDate = -1;
	private String _descriptiveLocation;
	private String _errorMessage;
	private boolean _modified;
	private boolean _readOnly;
	private boolean _selected;
	private String _symbolicName;
	private Locale _targetLocale;
	private String _url;
	private boolean _valid = true;

	protected BlacklistConnectionDescriptor(String url, String symbolicName, Locale targetLocale, boolean readOnly,
			boolean selected) {
		this(url, symbolicName, targetLocale, readOnly, selected, false);
	}

	/**
	 * The prepare hooks are subclass overrides called from this constructor, so they run before
	 * any subclass field is initialised and must not rely on one. A new descriptor normally starts
	 * modified, since a non-null name differs from the initial null.
	 */
	protected BlacklistConnectionDescriptor(String url, String symbolicName, Locale targetLocale, boolean readOnly,
			boolean selected, boolean useObfuscatedUrl) {
		String preparedUrl = prepareUrl(url);
		setUrl(preparedUrl);
		String descriptiveLocation = prepareDescriptiveUrlInternal(useObfuscatedUrl, preparedUrl);
		setDescriptiveLocation(descriptiveLocation);
		setSymbolicName(symbolicName);
		setTargetLocale(targetLocale);
		setReadOnly(readOnly);
		setSelected(selected);
	}

	public void clearModified() {
		setModified(false);
	}

	public String getBlacklistConnectorId() {
		return _blacklistConnectorId;
	}

	public String getBlacklistId() {
		return _blacklistId;
	}

	public long getCreationDate() {
		return _creationDate;
	}

	public String getDescriptiveLocation() {
		return _descriptiveLocation;
	}

	public String getErrorMessage() {
		return _errorMessage;
	}

	public String getSymbolicName() {
		return _symbolicName;
	}

	public Locale getTargetLocale() {
		return _targetLocale;
	}

	public String getUrl() {
		return _url;
	}

	public boolean isModified() {
		return _modified;
	}

	public boolean isReadOnly() {
		return _readOnly;
	}

	public boolean isSelected() {
		return _selected;
	}

	public boolean isValid() {
		return _valid;
	}

	public void setBlacklistConnectorId(String blacklistConnectorId) {
		_blacklistConnectorId = blacklistConnectorId;
	}

	public void setBlacklistId(String blacklistId) {
		_blacklistId = blacklistId;
	}

	/**
	 * Flags modified only on an actual change, as setReadOnly, setSelected and setValid do, so
	 * repeating the same value keeps a cleared descriptor unmodified; setErrorMessage and the id
	 * setters never flag.
	 */
	public void setCreationDate(long creationDate) {
		if (creationDate != _creationDate) {
			_creationDate = creationDate;
			setModified(true);
		}
	}

	public void setErrorMessage(String errorMessage) {
		_errorMessage = errorMessage;
	}

	public void setReadOnly(boolean readOnly) {
		if (readOnly != _readOnly) {
			_readOnly = readOnly;
			setModified(true);
		}
	}

	public void setSelected(boolean selected) {
		if (selected != _selected) {
			_selected = selected;
			setModified(true);
		}
	}

	public void setValid(boolean valid) {
		if (valid != _valid) {
			_valid = valid;
			setModified(true);
		}
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append('[');

		builder.append("blacklistConnectorId: " + getBlacklistConnectorId());
		builder.append(", symbolicName: " + getSymbolicName());
		builder.append(", descriptiveLocation: " + getDescriptiveLocation());

		builder.append(']');
		return builder.toString();
	}

	/**
	 * Repeats the constructor steps except the target locale, which stays as it was; a null url,
	 * null prepared url or null name leaves the old value because the private setters skip null.
	 */
	public void update(String url, String symbolicName, boolean readOnly, boolean selected,
			boolean useObfuscatedUrl) {
		String preparedUrl = prepareUrl(url);
		setUrl(preparedUrl);
		String descriptiveLocation = prepareDescriptiveUrlInternal(useObfuscatedUrl, preparedUrl);
		setDescriptiveLocation(descriptiveLocation);
		setSymbolicName(symbolicName);
		setReadOnly(readOnly);
		setSelected(selected);
	}

	protected abstract String prepareDescriptiveUrl(String url);

	protected abstract String prepareUrl(String url);

	/**
	 * Chooses between the subclass's descriptive form and the masked form built in this class.
	 */
	private String prepareDescriptiveUrlInternal(boolean useObfuscatedUrl, String preparedUrl) {
		String descriptiveLocation;
		if (useObfuscatedUrl) {
			descriptiveLocation = prepareObfuscatedDescriptiveUrl(preparedUrl);
		} else {
			descriptiveLocation = prepareDescriptiveUrl(preparedUrl);
		}
		return descriptiveLocation;
	}

	/**
	 * Keeps the text before the first "?" and appends "*****": "path?k=v" becomes "path*****",
	 * while a null url or one without "?" yields just "*****".
	 */
	private String prepareObfuscatedDescriptiveUrl(String preparedUrl) {
		String descriptiveLocation = "";
		if ((preparedUrl != null) && preparedUrl.contains("?")) {
			descriptiveLocation = preparedUrl.substring(0, preparedUrl.indexOf("?"));
		}
		descriptiveLocation = descriptiveLocation + "*****";
		return descriptiveLocation;
	}

	/**
	 * Null is ignored, so a hook returning null, as LocalBlacklistConnectionDescriptor does for a
	 * bad path, keeps the previous location.
	 */
	private void setDescriptiveLocation(String descriptiveLocation) {
		if ((descriptiveLocation != null) && !descriptiveLocation.equals(_descriptiveLocation)) {
			_descriptiveLocation = descriptiveLocation;
			setModified(true);
		}
	}

	private void setModified(boolean modified) {
		_modified = modified;
	}

	private void setSymbolicName(String symbolicName) {
		if ((symbolicName != null) && !symbolicName.equals(_symbolicName)) {
			_symbolicName = symbolicName;
			setModified(true);
		}
	}

	private void setTargetLocale(Locale targetLocale) {
		if ((targetLocale != null) && !targetLocale.equals(_targetLocale)) {
			_targetLocale = targetLocale;
			setModified(true);
		}
	}

	private void setUrl(String url) {
		if ((url != null) && !url.equals(_url)) {
			_url = url;
			setModified(true);
		}
	}

}
