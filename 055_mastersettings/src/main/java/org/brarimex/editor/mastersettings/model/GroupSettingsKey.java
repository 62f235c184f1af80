/*
 * Settings key typed for group values; toString prefixes the key string with this kind so that
 * keys of different kinds print differently.
 */
package org.brarimex.editor.mastersettings.model;

public class GroupSettingsKey
    extends
    SettingsKey {

  public GroupSettingsKey(
      String key) {
    super(key);
  }

  @Override
  public String toString() {
    return "GroupSettingsKey [" + getKey() + "]";
  }
}
