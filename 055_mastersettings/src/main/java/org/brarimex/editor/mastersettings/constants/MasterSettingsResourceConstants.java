/*
 * Holds plain string names of settings resources. Only LIVECONFIG_FILE carries a ./ prefix, which
 * gives it the form of a relative path, while the others are bare names.
 */
package org.brarimex.editor.mastersettings.constants;

public class MasterSettingsResourceConstants {
  public final static String LIVECONFIG_FILE = "./liveconfig.properties";
  public final static String MANDATORY_OPTIONS_FILE = "mandatory.options";
  public final static String MASTER_SETTINGS_FILE = "masterSettings.properties";
  public final static String RESOURCES = "resources";

  private MasterSettingsResourceConstants() {
  }
}
