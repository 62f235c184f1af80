/*
 * Holds the group-type settings key for the authorization app URL, in a class that cannot be
 * instantiated.
 */
package org.brarimex.editor.mastersettings.constants;

import org.brarimex.editor.mastersettings.model.GroupSettingsKey;

public class AuthorizationAppConstants {
  public static final GroupSettingsKey AUTH_APP_URL = new GroupSettingsKey(
      "authorization.app.url");

  private AuthorizationAppConstants() {
  }
}
