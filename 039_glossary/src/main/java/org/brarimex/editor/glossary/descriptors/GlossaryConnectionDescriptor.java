/*
 * Holds the settings of one glossary connection: the url, a display location derived from it, a
 * symbolic name, source and target locales, flags, and bookkeeping values such as ids, error text
 * and creation date. Subclasses decide how a raw url becomes the stored url (prepareUrl) and the
 * display location (prepareDescriptiveUrl). The constructor and update both run prepareUrl first
 * and pass its result on to the location step. Most setters raise a shared modified flag only when
 * the value really changes, and clearModified resets it. The id, error, invalid-path, connector-id
 * and location setters never touch that flag. Equality depends only on the concrete class and the
 * url.
 */
package org.brarimex.editor.glossary.descriptors;

import java.util.Objects;

import org.brarimex.editor.project.services.ConfigurationItemDescriptor;
import org.brarimex.foundation.locale.Locale;

public abstract class GlossaryConnectionDescriptor implements ConfigurationItemDescriptor {

	/**
	 * -1 marks a creation date that was never set; any different value passed to setCreationDate
	 * replaces it and raises the modified flag.
	 */
	private long _creationDate = -1L;

	private String _descriptiveLocation;

	private String _errorMessage;

	private String _glossaryId;

	private boolean _invalidPath;

	private boolean _modified;

	private boolean _readOnly;

	private boolean _selected;

	private Locale _sourceLocale;

	private String _symbolicName;

	private Locale _targetLocale;

	private String _terminologyConnectorId;

	private String _url;

	private boolean _valid;

	protected GlossaryConnectionDescriptor(
			String url, String symbolicName,
			Locale sourceLocale, Locale targetLocale,
			boolean readOnly, boolean selected){
		this(url, symbolicName, sourceLocale, targetLocale, readOnly, selected, false);
	}

	protected GlossaryConnectionDescriptor(
			String url, String symbolicName,
			Locale sourceLocale, Locale targetLocale,
			boolean readOnly, boolean selected, boolean useObfuscatedUrl){
		// _valid starts false, so this call flips it to true and marks every newly built
		// descriptor as modified; call clearModified after construction when a clean state is
		// needed.
		setValid(true);
		// prepareUrl and the display-location methods are subclass overrides called from this
		// constructor, so they run before any subclass field is initialised and may rely only on
		// their argument.
		String preparedUrl = prepareUrl(url);
		setUrl(preparedUrl);
		String descriptiveLocation = prepareDescriptiveUrlInternal(useObfuscatedUrl, preparedUrl);
		setDescriptiveLocation(descriptiveLocation);

		// A null name or locale is ignored by its setter, so that field stays null when null is
		// passed here.
		setSymbolicName(symbolicName);
		setSourceLocale(sourceLocale);
		setTargetLocale(targetLocale);
		setReadOnly(readOnly);
		setSelected(selected);
	}

	public void clearModified() {
		setModifed(false);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;

		GlossaryConnectionDescriptor other = (GlossaryConnectionDescriptor) obj;

		// Two descriptors with the same url and class are equal even if their names, locales or
		// flags differ; hashCode is built from the same single field to stay consistent with this.
		return Objects.equals(_url, other._url);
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

	public String getGlossaryId() {
		return _glossaryId;
	}

	public Locale getSourceLocale() {
		return _sourceLocale;
	}

	public String getSymbolicName() {
		return _symbolicName;
	}

	public Locale getTargetLocale() {
		return _targetLocale;
	}

	public String getTerminologyConnectorId() {
		return _terminologyConnectorId;
	}

	public String getUrl() {
		return _url;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Objects.hashCode(_url);
		return result;
	}

	public boolean isInvalidPath() {
		return _invalidPath;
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

	public void setCreationDate(long creationDate) {
		if (creationDate != _creationDate) {
			_creationDate = creationDate;
			setModifed(true);
		}
	}

	public void setErrorMessage(String errorMessage) {
		_errorMessage = errorMessage;
	}

	public void setGlossaryId(String glossaryId) {
		_glossaryId = glossaryId;
	}

	public void setInvalidPath(boolean invalidPath) {
		_invalidPath = invalidPath;
	}

	public void setReadOnly(boolean readOnly) {
		if (readOnly != _readOnly) {
			_readOnly = readOnly;
			setModifed(true);
		}
	}

	public void setSelected(boolean selected) {
		if (selected != _selected) {
			_selected = selected;
			setModifed(true);
		}
	}

	public void setSymbolicName(String symbolicName) {
		// A null name is skipped rather than stored, so this setter can never clear an existing
		// name.
		if (symbolicName != null && !symbolicName.equals(_symbolicName)) {
			_symbolicName = symbolicName;
			setModifed(true);
		}
	}

	public void setTerminologyConnectorId(String terminologyConnectorId) {
		_terminologyConnectorId = terminologyConnectorId;
	}

	public void setValid(boolean valid) {
		if (valid != _valid) {
			_valid = valid;
			setModifed(true);
		}
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("[glossaryId: ");
		builder.append(getGlossaryId());
		builder.append(", symbolicName: ");
		builder.append(getSymbolicName());
		builder.append(String.format(", descriptiveLocation: %s]", getDescriptiveLocation()));

		return builder.toString();
	}

	/**
	 * Repeats the constructor's steps on an existing descriptor but leaves the valid flag alone;
	 * because each setter marks modified only on a real change, calling update with the same
	 * values leaves the flag as it was.
	 */
	public void update(
			String url, String symbolicName,
			Locale sourceLocale, Locale targetLocale, boolean readOnly, boolean selected, boolean useObfuscatedUrl) {
		String preparedUrl = prepareUrl(url);
		setUrl(preparedUrl);
		String descriptiveLocation = prepareDescriptiveUrlInternal(useObfuscatedUrl, preparedUrl);
		setDescriptiveLocation(descriptiveLocation);

		setSymbolicName(symbolicName);
		setSourceLocale(sourceLocale);
		setTargetLocale(targetLocale);
		setReadOnly(readOnly);
		setSelected(selected);
	}

	private String prepareDescriptiveUrlInternal(boolean useObfuscatedUrl, String preparedUrl) {
		String descriptiveLocation;
		if (useObfuscatedUrl) {
			descriptiveLocation = prepareObfuscatedDescriptiveUrl(preparedUrl);
		} else {
			descriptiveLocation = prepareDescriptiveUrl(preparedUrl);
		}
		return descriptiveLocation;
	}

	private void setDescriptiveLocation(String descriptiveLocation) {
		_descriptiveLocation = descriptiveLocation;
	}

	private void setModifed(boolean modified) {
		_modified = modified;
	}

	private void setSourceLocale(Locale sourceLocale) {
		if (sourceLocale != null && !sourceLocale.equals(_sourceLocale)) {
			_sourceLocale = sourceLocale;
			setModifed(true);
		}
	}

	private void setTargetLocale(Locale targetLocale) {
		if (targetLocale != null && !targetLocale.equals(_targetLocale)) {
			_targetLocale = targetLocale;
			setModifed(true);
		}
	}

	private void setUrl(String url) {
		// A null prepared url, such as a rejected local path, keeps the previous url instead of
		// clearing it, while the display location is still recomputed from that null.
		if (url != null && !url.equals(_url)) {
			_url = url;
			setModifed(true);
		}
	}

	protected abstract String prepareDescriptiveUrl(String glossaryPath);

	// Drops the query part of the url and appends a mask in its place
	protected String prepareObfuscatedDescriptiveUrl(String preparedUrl) {
		String descriptiveLocation = "";
		if (preparedUrl != null && preparedUrl.contains("?")) {
			descriptiveLocation = preparedUrl.substring(0, preparedUrl.indexOf('?'));
		}
		descriptiveLocation += "*****";
		return descriptiveLocation;
	}

	protected abstract String prepareUrl(String glossaryPath);
}
