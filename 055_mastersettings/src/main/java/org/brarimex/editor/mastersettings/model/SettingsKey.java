/*
 * Base for typed settings keys; it holds the key string exactly as given, and each subclass marks
 * the value kind.
 */
package org.brarimex.editor.mastersettings.model;

public abstract class SettingsKey {

  private final String _key;

  protected SettingsKey(
      String key) {
    _key = key;
  }

  public String getKey() {
    return _key;
  }
}
