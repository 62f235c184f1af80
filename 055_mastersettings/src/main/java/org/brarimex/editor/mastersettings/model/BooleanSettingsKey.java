/*
 * Settings key typed for boolean values; toString prefixes the key string with this kind so that
 * keys of different kinds print differently.
 */
package org.brarimex.editor.mastersettings.model;

public class BooleanSettingsKey
    extends
    SettingsKey {

  public BooleanSettingsKey(
      String key) {
    super(key);
  }

  @Override
  public String toString() {
    return "BooleanSettingsKey [" + getKey() + "]";
  }
}
