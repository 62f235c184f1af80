/*
 * Settings key typed for integer values; toString prefixes the key string with this kind so that
 * keys of different kinds print differently.
 */
package org.brarimex.editor.mastersettings.model;

public class IntegerSettingsKey
    extends
    SettingsKey {

  public IntegerSettingsKey(
      String key) {
    super(key);
  }

  @Override
  public String toString() {
    return "IntegerSettingsKey [" + getKey() + "]";
  }
}
