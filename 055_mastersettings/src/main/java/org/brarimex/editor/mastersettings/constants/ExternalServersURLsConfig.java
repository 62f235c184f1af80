/*
 * Holds settings keys for external server addresses: a string key, a group key, and a list of five
 * https addresses named as defaults for the static context setting.
 */
package org.brarimex.editor.mastersettings.constants;

import java.util.Arrays;
import java.util.List;

import org.brarimex.editor.mastersettings.model.GroupSettingsKey;
import org.brarimex.editor.mastersettings.model.StringSettingsKey;

public class ExternalServersURLsConfig {

  public static final StringSettingsKey OPP = new StringSettingsKey(
      "opp.server.url");

  public static final GroupSettingsKey STATIC_CONTEXT = new GroupSettingsKey(
      "static.context.server.url");

  /**
   * Arrays.asList gives a fixed-size list shared by every reader of this constant: set changes it
   * for all of them, while add or remove throws UnsupportedOperationException.
   */
  public final static List<String> STATIC_CONTEXT_DEFAULT_VALUES = Arrays
      .asList(
          "https://dashboard.applanga.com", "https://dev.applanga.com",
          "https://staging.applanga.com", "https://rr123.applanga.com",
          "https://api.applanga.com");

  private ExternalServersURLsConfig() {
  }
}
