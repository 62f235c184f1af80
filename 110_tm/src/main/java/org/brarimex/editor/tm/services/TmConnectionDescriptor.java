package org.brarimex.editor.tm.services;

import java.util.Objects;

import org.brarimex.editor.project.services.ConfigurationItemDescriptor;
import org.brarimex.foundation.locale.Locale;

/**
 * Describes one TM connection of a project. Its identity is the concrete class and the prepared
 * url, so equals and hashCode ignore name, locales and flags. The change-tracking setters mark the
 * descriptor modified only when a value really changes.
 */
public abstract class TmConnectionDescriptor implements ConfigurationItemDescriptor {

  private static final String OBFUSCATION_MASK = "*****";

  /**
   * Stays at -1 until a creation date is set.
   */
  private long _creationDate = -1L;

  private String _descriptiveLocation;

  private String _errorMessage;

  private boolean _invalidPath;

  private boolean _modified;

  private boolean _primary;

  private boolean _readOnly;

  private boolean _selected;

  private Locale _sourceLocale;

  private String _symbolicName;

  private Locale _targetLocale;

  private String _tmConnectorId;

  private String _tmId;

  private String _url;

  /**
   * Descriptors start valid until marked otherwise.
   */
  private boolean _valid = true;

  protected TmConnectionDescriptor(String url, String symbolicName, Locale sourceLocale,
      Locale targetLocale, boolean readOnly, boolean selected, boolean primary) {
    this(url, symbolicName, sourceLocale, targetLocale, readOnly, selected, primary, false);
  }

  /**
   * Any non-null url, name or locale, or a true flag, marks a new descriptor modified, because the
   * setters see a change from the initial values. Use clearModified to start clean.
   */
  protected TmConnectionDescriptor(String url, String symbolicName, Locale sourceLocale,
      Locale targetLocale, boolean readOnly, boolean selected, boolean primary,
      boolean useObfuscatedUrl) {
    // The url hooks run before the subclass fields are set, so overrides must not read them.
    applyUrl(url, useObfuscatedUrl);
    setSymbolicName(symbolicName);
    setSourceLocale(sourceLocale);
    setTargetLocale(targetLocale);
    setReadOnly(readOnly);
    setSelected(selected);
    setPrimary(primary);
  }

  public void clearModified() {
    setModified(false);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // Comparing classes keeps a local and an http descriptor with the same url unequal.
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    TmConnectionDescriptor other = (TmConnectionDescriptor) obj;
    // Only the url counts. update can change it and with it the hash, so don't update a descriptor
    // while it is a key in a hash set or map.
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

  public Locale getSourceLocale() {
    return _sourceLocale;
  }

  public String getSymbolicName() {
    return _symbolicName;
  }

  public Locale getTargetLocale() {
    return _targetLocale;
  }

  public String getTmConnectorId() {
    return _tmConnectorId;
  }

  public String getTmId() {
    return _tmId;
  }

  public String getUrl() {
    return _url;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(_url);
  }

  public boolean isInvalidPath() {
    return _invalidPath;
  }

  public boolean isModified() {
    return _modified;
  }

  public boolean isPrimary() {
    return _primary;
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
    // Setting the current value, including -1 before any date, is not a change.
    if (creationDate != _creationDate) {
      _creationDate = creationDate;
      setModified(true);
    }
  }

  /**
   * Not tracked: this leaves the modified flag alone, as do setInvalidPath, setTmConnectorId and
   * setTmId.
   */
  public void setErrorMessage(String errorMessage) {
    _errorMessage = errorMessage;
  }

  public void setInvalidPath(boolean invalidPath) {
    _invalidPath = invalidPath;
  }

  public void setPrimary(boolean primary) {
    if (primary != _primary) {
      _primary = primary;
      setModified(true);
    }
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

  /**
   * A null name is ignored, so the current name is kept.
   */
  public void setSymbolicName(String symbolicName) {
    if (symbolicName != null && !symbolicName.equals(_symbolicName)) {
      _symbolicName = symbolicName;
      setModified(true);
    }
  }

  public void setTmConnectorId(String tmConnectorId) {
    _tmConnectorId = tmConnectorId;
  }

  /**
   * Set by the configuration item that holds the descriptor; not a user change.
   */
  public void setTmId(String tmId) {
    _tmId = tmId;
  }

  /**
   * Tracked like a user change, so marking a descriptor invalid also marks it modified.
   */
  public void setValid(boolean valid) {
    if (valid != _valid) {
      _valid = valid;
      setModified(true);
    }
  }

  @Override
  public String toString() {
    return "[tmId: " + getTmId() + ", symbolicName: " + getSymbolicName()
        + ", descriptiveLocation: " + getDescriptiveLocation() + "]";
  }

  /**
   * Re-derives url and display location as the constructor does, then applies the other values;
   * null name and locales keep the current ones. The primary flag is not part of an update.
   */
  public void update(String url, String symbolicName, Locale sourceLocale, Locale targetLocale,
      boolean readOnly, boolean selected, boolean useObfuscatedUrl) {
    // Same order as in the constructor, so subclass url hooks see the same state in both paths.
    applyUrl(url, useObfuscatedUrl);
    setSymbolicName(symbolicName);
    setSourceLocale(sourceLocale);
    setTargetLocale(targetLocale);
    setReadOnly(readOnly);
    setSelected(selected);
  }

  protected abstract String prepareDescriptiveUrl(String preparedUrl);

  /**
   * Keeps the part before the first "?" and appends a mask: "h/x?k=1" gives "h/x*****", a url
   * without a query gives the mask alone.
   */
  protected String prepareObfuscatedDescriptiveUrl(String preparedUrl) {
    String descriptiveLocation = "";
    if (preparedUrl != null && preparedUrl.contains("?")) {
      descriptiveLocation = preparedUrl.substring(0, preparedUrl.indexOf('?'));
    }
    return descriptiveLocation + OBFUSCATION_MASK;
  }

  protected abstract String prepareUrl(String url);

  /**
   * Protected so subclasses can mark their own changes; clearModified resets the flag through
   * this.
   */
  protected void setModified(boolean modified) {
    _modified = modified;
  }

  private void applyUrl(String url, boolean useObfuscatedUrl) {
    String preparedUrl = prepareUrl(url);
    setUrl(preparedUrl);
    String descriptiveLocation = useObfuscatedUrl ? prepareObfuscatedDescriptiveUrl(preparedUrl)
        : prepareDescriptiveUrl(preparedUrl);
    setDescriptiveLocation(descriptiveLocation);
  }

  /**
   * A null location (a rejected path) leaves the previous one in place.
   */
  private void setDescriptiveLocation(String descriptiveLocation) {
    if (descriptiveLocation != null && !descriptiveLocation.equals(_descriptiveLocation)) {
      _descriptiveLocation = descriptiveLocation;
      setModified(true);
    }
  }

  private void setSourceLocale(Locale sourceLocale) {
    if (sourceLocale != null && !sourceLocale.equals(_sourceLocale)) {
      _sourceLocale = sourceLocale;
      setModified(true);
    }
  }

  private void setTargetLocale(Locale targetLocale) {
    if (targetLocale != null && !targetLocale.equals(_targetLocale)) {
      _targetLocale = targetLocale;
      setModified(true);
    }
  }

  /**
   * A null url, such as a rejected local path, leaves the previous url in place.
   */
  private void setUrl(String url) {
    if (url != null && !url.equals(_url)) {
      _url = url;
      setModified(true);
    }
  }
}
