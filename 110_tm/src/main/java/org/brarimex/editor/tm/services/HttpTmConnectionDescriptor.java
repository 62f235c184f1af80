package org.brarimex.editor.tm.services;

import org.brarimex.foundation.locale.Locale;

public class HttpTmConnectionDescriptor extends RemoteTmConnectionDescriptor {

  private String _cleanupPassword;
  private boolean _useObfuscatedUrl;

  public HttpTmConnectionDescriptor(String url, String symbolicName,
      String cleanupPassword, Locale sourceLocale, Locale targetLocale,
      boolean readOnly, boolean selected, boolean primary, boolean useObfuscatedUrl) {
    super(url, symbolicName, sourceLocale, targetLocale, readOnly, selected, primary,
        useObfuscatedUrl);
    setUseObfuscatedUrl(useObfuscatedUrl);
    setCleanupPassword(cleanupPassword);
  }

  public String getCleanupPassword() {
    return _cleanupPassword;
  }

  public boolean isUseObfuscatedUrl() {
    return _useObfuscatedUrl;
  }

  public void update(String url, String symbolicName, Locale sourceLocale,
      Locale targetLocale, boolean readOnly, boolean selected, String cleanupPassword,
      boolean useObfuscatedUrl) {
    update(url, symbolicName, sourceLocale, targetLocale, readOnly, selected,
        useObfuscatedUrl);

    setCleanupPassword(cleanupPassword);
  }

  /**
   * Stores the password as given, null included, with no comparison and no call to setModified.
   */
  private void setCleanupPassword(String cleanupPassword) {
    _cleanupPassword = cleanupPassword;
  }

  private void setUseObfuscatedUrl(boolean useObfuscatedUrl) {
    _useObfuscatedUrl = useObfuscatedUrl;
  }

  /**
   * Both URL hooks return their input unchanged.
   */
  @Override
  protected String prepareDescriptiveUrl(String preparedTmPath) {
    return preparedTmPath;
  }

  @Override
  protected String prepareUrl(String tmPathPath) {
    return tmPathPath;
  }
}
