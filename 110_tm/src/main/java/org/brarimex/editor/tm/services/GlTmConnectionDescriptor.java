package org.brarimex.editor.tm.services;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.foundation.locale.Locale;

public class GlTmConnectionDescriptor extends RemoteTmConnectionDescriptor {

  private String _cleanupPassword;
  private boolean _useCleanupPassword;
  private boolean _encryptConnection;
  private boolean _useObfuscatedUrl;

  public GlTmConnectionDescriptor(String url, String symbolicName, Locale sourceLocale,
      Locale targetLocale, boolean readOnly, boolean selected, boolean primary,
      boolean encryptConnection, String cleanupPassword, boolean useObfuscatedUrl) {
    super(url, symbolicName, sourceLocale, targetLocale, readOnly, selected, primary,
        useObfuscatedUrl);

    updateCleanup(cleanupPassword);
    setUseObfuscatedUrl(useObfuscatedUrl);
    setEncryptConnection(encryptConnection);
  }

  public String getCleanupPassword() {
    return _cleanupPassword;
  }

  public boolean isEncryptConnection() {
    return _encryptConnection;
  }

  public boolean isUseCleanupPassword() {
    return _useCleanupPassword;
  }

  public boolean isUseObfuscatedUrl() {
    return _useObfuscatedUrl;
  }

  private void setEncryptConnection(boolean encryptConnection) {
    if (_encryptConnection != encryptConnection) {
      _encryptConnection = encryptConnection;
      setModified(true);
    }
  }

  public void update(String url, String symbolicName, Locale sourceLocale,
      Locale targetLocale, boolean readOnly, boolean selected, String cleanupPassword,
      boolean useObfuscatedUrl, boolean encryptConnection) {
    update(url, symbolicName, sourceLocale, targetLocale, readOnly, selected,
        useObfuscatedUrl);

    updateCleanup(cleanupPassword);
    setEncryptConnection(encryptConnection);
  }

  private void setCleanupPassword(String cleanupPassword) {
    if (!StringUtils.isEquivalent(_cleanupPassword, cleanupPassword)) {
      _cleanupPassword = cleanupPassword;
      setModified(true);
    }
  }

  private void setUseCleanupPassword(boolean useCleanupPassword) {
    if (_useCleanupPassword != useCleanupPassword) {
      _useCleanupPassword = useCleanupPassword;
      setModified(true);
    }
  }

  private void setUseObfuscatedUrl(boolean useObfuscatedUrl) {
    _useObfuscatedUrl = useObfuscatedUrl;
  }

  /**
   * A non-null password turns password use on and passes the password to its setter; null turns
   * use off and passes null.
   */
  private void updateCleanup(String cleanupPassword) {
    if (cleanupPassword != null) {
      setUseCleanupPassword(true);
      setCleanupPassword(cleanupPassword);
    } else {
      setUseCleanupPassword(false);
      setCleanupPassword(null);
    }
  }

  /**
   * The display URL is the prepared path unchanged.
   */
  @Override
  protected String prepareDescriptiveUrl(String preparedTmPath) {
    return preparedTmPath;
  }

  /**
   * Keeps only the host: the text after the first "@" up to the next "/", prefixed by five
   * asterisks, so "abc@srv01/tms" gives "*****srv01". Without an "@", or for null, the result is
   * just the asterisks.
   */
  @Override
  protected String prepareObfuscatedDescriptiveUrl(String preparedUrl) {
    String descriptiveLocation = "*****";

    if (preparedUrl != null) {
      if (preparedUrl.contains("@")) {
        String host = preparedUrl.substring(preparedUrl.indexOf("@") + 1);
        if (host.contains("/")) {
          host = host.substring(0, host.indexOf("/"));
        }
        descriptiveLocation += host;
      }
    }
    return descriptiveLocation;
  }

  @Override
  protected String prepareUrl(String tmPathPath) {
    return tmPathPath;
  }
}
