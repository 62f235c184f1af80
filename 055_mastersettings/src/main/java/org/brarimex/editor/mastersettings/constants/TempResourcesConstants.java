/*
 * Holds settings keys for cleaning up temporary resources: the delay is a long key, and the
 * maximum retry count is an integer key.
 */
package org.brarimex.editor.mastersettings.constants;

import org.brarimex.editor.mastersettings.model.IntegerSettingsKey;
import org.brarimex.editor.mastersettings.model.LongSettingsKey;

public class TempResourcesConstants {

  public static final LongSettingsKey CLEANUP_DELAY = new LongSettingsKey(
      "temp.resources.cleanup.delay");

  public static final IntegerSettingsKey CLEANUP_MAX_RETRIES = new IntegerSettingsKey(
      "temp.resources.cleanup.max.retries");

  private TempResourcesConstants() {
  }
}
