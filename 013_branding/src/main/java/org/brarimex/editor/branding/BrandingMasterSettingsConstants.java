/*
 * Defines the branding settings prefix and the group settings key built from it, in a class that
 * cannot be instantiated.
 */
package org.brarimex.editor.branding;

import org.brarimex.editor.mastersettings.model.GroupSettingsKey;

public class BrandingMasterSettingsConstants {

  public static final String MS_BRANDING_CONFIGURATION_PREFIX = "branding.";

  /**
   * Built from the prefix above, so the two always change together.
   */
  public static final GroupSettingsKey MS_BRANDING_CONFIGURATION =
      new GroupSettingsKey(MS_BRANDING_CONFIGURATION_PREFIX);

  private BrandingMasterSettingsConstants() {
  }
}
