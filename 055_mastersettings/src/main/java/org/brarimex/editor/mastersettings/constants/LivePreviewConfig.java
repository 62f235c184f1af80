/*
 * Holds the boolean key that switches off automatic live preview, in a class with no public
 * constructor.
 */
package org.brarimex.editor.mastersettings.constants;

import org.brarimex.editor.mastersettings.model.BooleanSettingsKey;

public class LivePreviewConfig {
  public static final BooleanSettingsKey PREVENT_AUTOMATIC_LIVE_PREVIEW = new BooleanSettingsKey(
      "prevent.automatic.live.preview");

  private LivePreviewConfig() {
  }
}
