/*
 * Settings key typed for long values; toString prefixes the key string with this kind so that keys
 * of different kinds print differently.
 */
package org.brarimex.editor.mastersettings.model;

public class LongSettingsKey
    extends
    SettingsKey {

  public LongSettingsKey(
      String key) {
    super(key);
  }

  @Override
  public String toString() {
    return "LongSettingsKey [" + getKey() + "]";
  }
}
