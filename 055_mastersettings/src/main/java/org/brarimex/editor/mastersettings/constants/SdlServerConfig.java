/*
 * Holds a preview server's timeout as an integer key and its URL as a string key. Both key strings
 * share one prefix, and the class cannot be instantiated.
 */
package org.brarimex.editor.mastersettings.constants;

import org.brarimex.editor.mastersettings.model.IntegerSettingsKey;
import org.brarimex.editor.mastersettings.model.StringSettingsKey;

public class SdlServerConfig {

  public static final IntegerSettingsKey SERVER_TIMEOUT_PROPERTY = new IntegerSettingsKey(
      "sdl.xmlkc.preview.server.timeout");
  public static final StringSettingsKey SERVER_URL_PROPERTY = new StringSettingsKey(
      "sdl.xmlkc.preview.server.url");

  private SdlServerConfig() {
  }
}
