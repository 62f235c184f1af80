/*
 * Settings key typed for string values; toString prefixes the key string with this kind so that
 * keys of different kinds print differently.
 */
package org.brarimex.editor.mastersettings.model;

public class StringSettingsKey extends SettingsKey {

  public StringSettingsKey(
      String key) {
    super(key);
  }

  @Override
  public String toString() {
    return "StringSettingsKey [" + getKey() + "]";
  }
}
